/*
 * Base persistence and change tracking for delivery-service objects. An id is built from the type
 * name, the delimiter and the self href, and that prefix is how queryForId callers and bare shells
 * resolve the type. Fields change only through updateWith under the write lock. updateWith needs a
 * modification key held by a running operation, clears the persisted flag and dispatches the list
 * of changes. persist then writes the row once per round of changes, through the subclass's DAO
 * and database lock. A delegate tracks operations, and refresh reuses a refresh that is already
 * running.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.operation.OperationOwnerDelegate;
import com.gt.gtint.free.operation.refresh.EntityRefreshOperation;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Base of every object of the delivery service: identity, version and links kept in SQLite through ORMLite,
 * read/write locks for the getters, a dirty flag, a change signal, and ownership of the operations that modify it.
 * <p>
 * Concrete, because ORMLite builds bare Entity shells (holding only the id) for foreign fields typed by a type
 * variable; such a shell reports its type from the prefix of its id ("Article::::&lt;selfHref&gt;").
 */
public class Entity<T extends Entity> implements OperationOwner, Persistent {
	/** Separates the type name from the self href in ids. */
	public static final String ID_DELIMITER = "::::";

	/**
	 * Fallback lock shared by every type that does not override getDatabaseLock.
	 */
	private static final Object BASE_DATABASE_LOCK = new Object();

	/**
	 * Field-injected; postConstruct needs _signalFactory, and getPublication needs _entityFactory.
	 */
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject SignalFactory _signalFactory;
	@Inject EntityFactory _entityFactory;

	@DatabaseField(columnName = "id", id = true)
	protected String _id;
	@DatabaseField(columnName = "entityId")
	protected String _entityId;
	@DatabaseField(columnName = "name")
	protected String _name;
	@DatabaseField(columnName = "version")
	protected String _version;
	@DatabaseField(columnName = "selfHref")
	protected String _selfHref;
	@DatabaseField(columnName = "latestVersionHref")
	protected String _latestVersionHref;
	@DatabaseField(columnName = "isShell")
	protected Boolean _isShell;
	@DatabaseField(columnName = "isSideloaded")
	protected boolean _isSideloaded;
	@DatabaseField(columnName = "publicationId")
	protected String _publicationId;
	@DatabaseField(columnName = "published")
	protected Date _published;
	@DatabaseField(columnName = "created")
	protected Date _created;
	@DatabaseField(columnName = "modified")
	protected Date _modified;

	/**
	 * Getters and persist take the read lock and updateWith takes the write lock, so no update
	 * runs while a row is being written.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	/** False while the fields differ from the stored row. */
	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final Object _refreshLock = new Object();
	/**
	 * Set by postConstruct; once it is set, shouldPostConstruct returns false, so the signal is
	 * created only once.
	 */
	protected boolean _hasPostConstructed = false;
	/**
	 * Null until postConstruct runs, so postConstruct must come before any unsuppressed updateWith
	 * and before getChangedSignal is used.
	 */
	protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;

	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
	private final Object _publicationLock = new Object();
	/**
	 * Resolved lazily by getPublication under _publicationLock and then kept. It stays null when
	 * no reference is found, so the lookup runs again on the next call.
	 */
	private UnversionedReference<Publication> _publication = null;

	/**
	 * Used by ORMLite, which sets the row's values afterwards, and by FilteredCollection. The object starts
	 * unpersisted, so a FilteredCollection's new data row is written by its first persist.
	 */
	protected Entity() {
	}

	protected Entity(EntityDescriptor desc) {
		// getType runs before _id is set, so it yields the class name here; for example, an
		// Article with self href /a/1 gets the id "Article::::/a/1".
		_id = getType() + ID_DELIMITER + desc.selfHref;
		_entityId = desc.entityId;
		_name = desc.name;
		_version = desc.version;
		_selfHref = desc.selfHref;
		_latestVersionHref = getLatestVersionHref(desc);
		// A missing isShell is stored as false rather than null.
		_isShell = desc.isShell != null ? desc.isShell : Boolean.FALSE;
		_isSideloaded = desc.isSideloaded;
		_publicationId = desc.publicationId;
		_published = desc.published;
		_created = desc.created;
		_modified = desc.modified;
	}

	private static String getLatestVersionHref(EntityDescriptor desc) {
		if (desc.links != null) {
			LinkDescriptor link = desc.links.get("latestVersion");
			if (link != null) {
				return link.href;
			}
		}
		return null;
	}

	/**
	 * Loads the entity with the given id from the table of the given type name ("Article", "Collection", ...).
	 * Canonical instances in the model object cache are returned first.
	 */
	public static Entity<?> queryForId(String id, String type) throws SQLException {
		// A null id or type returns null without touching the database.
		if (id == null || type == null) {
			return null;
		}
		// Each table is queried under that type's own database lock.
		switch (type) {
			case "Article":
				synchronized (Article.DATABASE_LOCK) {
					return Article.getDao().queryForId(id);
				}
			case "Banner":
				synchronized (Banner.DATABASE_LOCK) {
					return Banner.getDao().queryForId(id);
				}
			case "DynamicBanner":
				synchronized (DynamicBanner.DATABASE_LOCK) {
					return DynamicBanner.getDao().queryForId(id);
				}
			case "CardTemplate":
				synchronized (CardTemplate.DATABASE_LOCK) {
					return CardTemplate.getDao().queryForId(id);
				}
			case "Collection":
				synchronized (Collection.DATABASE_LOCK) {
					return Collection.getDao().queryForId(id);
				}
			case "FilteredCollection":
				return queryFilteredCollection(id);
			case "Layout":
				synchronized (Layout.DATABASE_LOCK) {
					return Layout.getDao().queryForId(id);
				}
			case "Publication":
				synchronized (Publication.DATABASE_LOCK) {
					return Publication.getDao().queryForId(id);
				}
			case "SharedResource":
				synchronized (SharedResource.DATABASE_LOCK) {
					return SharedResource.getDao().queryForId(id);
				}
			default:
				// Unknown types are logged and give null instead of an exception.
				DpsLog.w(DpsLogCategory.DATABASE, "Unknown entity type %s for id %s", type, id);
				return null;
		}
	}

	/**
	 * A FilteredCollection is the stored Collection seen through its stored FilteredCollectionData.
	 */
	private static FilteredCollection queryFilteredCollection(String id) throws SQLException {
		// The DAO's object cache, when there is one, is checked first so that an existing
		// FilteredCollection instance is returned.
		Dao<Collection, String> collectionDao = Collection.getDao();
		Object cached = collectionDao.getObjectCache() == null ? null
				: collectionDao.getObjectCache().get(FilteredCollection.class, id);
		if (cached != null) {
			return (FilteredCollection) cached;
		}
		FilteredCollectionData data;
		synchronized (FilteredCollectionData.DATABASE_LOCK) {
			data = FilteredCollectionData.getDao().queryForId(id);
		}
		if (data == null) {
			return null;
		}
		Collection collection;
		synchronized (Collection.DATABASE_LOCK) {
			// The parent collection's id is derived from the filtered id, and that collection then
			// builds or reuses the filtered object from the stored data.
			collection = collectionDao.queryForId(Collection.getCollectionIdFromFilteredCollectionId(id));
		}
		return collection == null ? null : collection.getOrCreateFilteredCollection(data);
	}

	// ---------------- Persistent ----------------

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		_changedSignal = _signalFactory.createSignal();
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void persist() throws SQLException {
		// Holding the read lock keeps updateWith out while the row is written, so the stored row
		// reflects one consistent state.
		_readLock.lock();
		try {
			// getAndSet decides who writes: only the caller that flips the flag from false to true
			// performs the write, so repeated calls with no changes in between do nothing.
			if (!_persisted.getAndSet(true)) {
				try {
					synchronized (getDatabaseLock()) {
						getInternalDao().createOrUpdate((T) this);
					}
				} catch (SQLException e) {
					// Restored on failure so that a later persist tries again.
					_persisted.set(false);
					throw e;
				}
				DpsLog.d(DpsLogCategory.DATABASE, "%s persisted.", this);
			}
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Runs persist on the background executor; SQL errors are only logged, and the caller never
	 * learns of them.
	 */
	public void backgroundPersist() {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", Entity.this);
				}
			}
		});
	}

	/**
	 * The DAO of the concrete type; every table-backed subclass overrides it.
	 */
	protected Dao<T, String> getInternalDao() throws SQLException {
		// Reached by bare shells and by types without a table; persist then fails with this
		// exception and resets the flag.
		throw new SQLException("No table for " + getClass().getSimpleName());
	}

	protected Object getDatabaseLock() {
		return BASE_DATABASE_LOCK;
	}

	// ---------------- Delivery service ----------------

	/**
	 * Parses this type's delivery-service JSON; every concrete type overrides it.
	 */
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException {
		throw new EntityDeliveryServiceParserException("No parser for " + getType());
	}

	/**
	 * Applies the non-null values of the descriptor and returns the changes. The caller must hold the key of a
	 * state-changing operation of this entity. The change signal is sent unless suppressed.
	 */
	@SuppressWarnings("unchecked")
	public List<PropertyChange<T>> updateWith(ModificationKey key, Object caller, EntityDescriptor desc, boolean suppressChangeSignal) {
		// The key is checked before any lock is taken or field changed, so a caller without it
		// changes nothing.
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		final List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		try {
			// A null descriptor value never clears a field; only a different non-null value is
			// applied and recorded. For example, name "x" with a null desc.name keeps "x".
			if (desc.entityId != null && !desc.entityId.equals(_entityId)) {
				changes.add(new PropertyChange<T>((T) this, "entityId", _entityId, desc.entityId, caller));
				_entityId = desc.entityId;
			}
			if (desc.name != null && !desc.name.equals(_name)) {
				changes.add(new PropertyChange<T>((T) this, "name", _name, desc.name, caller));
				_name = desc.name;
			}
			if (desc.version != null && !desc.version.equals(_version)) {
				changes.add(new PropertyChange<T>((T) this, "version", _version, desc.version, caller));
				_version = desc.version;
			}
			if (desc.isShell != null && !desc.isShell.equals(_isShell)) {
				changes.add(new PropertyChange<T>((T) this, "isShell", _isShell, desc.isShell, caller));
				_isShell = desc.isShell;
			}
			if (desc.publicationId != null && !desc.publicationId.equals(_publicationId)) {
				changes.add(new PropertyChange<T>((T) this, "publicationId", _publicationId, desc.publicationId, caller));
				_publicationId = desc.publicationId;
			}
			final String latestVersionHref = getLatestVersionHref(desc);
			if (latestVersionHref != null && !latestVersionHref.equals(_latestVersionHref)) {
				changes.add(new PropertyChange<T>((T) this, "latestVersionHref", _latestVersionHref, latestVersionHref, caller));
				_latestVersionHref = latestVersionHref;
			}
			if (desc.published != null && !desc.published.equals(_published)) {
				changes.add(new PropertyChange<T>((T) this, "published", _published, desc.published, caller));
				_published = desc.published;
			}
			if (desc.created != null && !desc.created.equals(_created)) {
				changes.add(new PropertyChange<T>((T) this, "created", _created, desc.created, caller));
				_created = desc.created;
			}
			if (desc.modified != null && !desc.modified.equals(_modified)) {
				changes.add(new PropertyChange<T>((T) this, "modified", _modified, desc.modified, caller));
				_modified = desc.modified;
			}
			// Any change clears the persisted flag so that the next persist writes the row.
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		// Dispatched outside the write lock and skipped when suppressed; ContentElement relies on
		// this to send one combined list.
		if (!changes.isEmpty() && !suppressChangeSignal) {
			_changedSignal.dispatch(changes);
		}
		return changes;
	}

	/**
	 * True when the descriptor describes this very version (same type and self href).
	 */
	public boolean isSame(EntityDescriptor desc) {
		// Compares the full id, so the same entity under another self href is not the same. For
		// example, "Article::::/a/1" against a descriptor with self href /a/2 gives false.
		return desc != null && getId() != null && getId().equals(getType() + ID_DELIMITER + desc.selfHref);
	}

	/**
	 * True when updating with the descriptor would not change this entity's state: same entity and version.
	 */
	public boolean isSimilar(EntityDescriptor desc) {
		// Different self hrefs still count as similar when entity id and version match and the
		// descriptor's name either matches or is absent. For example, stored (e, 3, n) is similar
		// to a descriptor with (e, 3, null) but not to one with (e, 4, n).
		if (desc == null) {
			return false;
		}
		if (isSame(desc)) {
			return true;
		}
		_readLock.lock();
		try {
			return desc.entityId != null && desc.entityId.equals(_entityId)
					&& desc.version != null && desc.version.equals(_version)
					&& (desc.name == null || desc.name.equals(_name));
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Starts a refresh from the delivery service, or returns the one already running.
	 */
	public EntityRefreshOperation refresh() {
		synchronized (_refreshLock) {
			// Only the state-changing operation is checked. A running refresh is returned instead
			// of starting a second one, and the check and the start both happen under
			// _refreshLock.
			Operation<?> op = getCurrentStateChangingOperation();
			if (op instanceof EntityRefreshOperation) {
				return (EntityRefreshOperation) op;
			}
			EntityRefreshOperation operation = _operationFactory.createEntityRefreshOperation(this);
			try {
				operation.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
			}
			return operation;
		}
	}

	public Signal<List<PropertyChange<T>>> getChangedSignal() {
		return _changedSignal;
	}

	// ---------------- Getters ----------------

	public String getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The type name used as id prefix. Subclasses return their own name; a bare shell reads it from its id.
	 */
	public String getType() {
		// Reads _id without the read lock. A prefix before the delimiter takes precedence over the
		// class name, and an id whose delimiter is missing or at index 0 falls back to the simple
		// class name. For example, a bare Entity shell with id "Article::::/a/1" reports
		// "Article".
		final String id = _id;
		if (id != null) {
			int index = id.indexOf(ID_DELIMITER);
			if (index > 0) {
				return id.substring(0, index);
			}
		}
		return getClass().getSimpleName();
	}

	public String getEntityId() {
		_readLock.lock();
		try {
			return _entityId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getName() {
		_readLock.lock();
		try {
			return _name;
		} finally {
			_readLock.unlock();
		}
	}

	public String getVersion() {
		_readLock.lock();
		try {
			return _version;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getPublished() {
		_readLock.lock();
		try {
			return _published;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getCreated() {
		_readLock.lock();
		try {
			return _created;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getModified() {
		_readLock.lock();
		try {
			return _modified;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSelfHref() {
		_readLock.lock();
		try {
			return _selfHref;
		} finally {
			_readLock.unlock();
		}
	}

	public String getLatestVersionHref() {
		_readLock.lock();
		try {
			return _latestVersionHref;
		} finally {
			_readLock.unlock();
		}
	}

	public Boolean isShell() {
		_readLock.lock();
		try {
			// A null column value reads as false.
			return _isShell != null ? _isShell : Boolean.FALSE;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isSideloaded() {
		_readLock.lock();
		try {
			return _isSideloaded;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The unversioned reference of the publication this entity belongs to, keyed by the publication's entity id
	 * ("urn:&lt;project&gt;"). A Publication creates its own reference when none is stored yet.
	 */
	@SuppressWarnings("unchecked")
	public UnversionedReference<Publication> getPublication() {
		synchronized (_publicationLock) {
			// A Publication points to itself, and the factory returns or creates its reference.
			// Other entities look up a stored reference by the publication entity id; a failed or
			// empty lookup leaves the field null.
			if (_publication == null) {
				final String publicationEntityId = getPublicationEntityId();
				if (this instanceof Publication) {
					_publication = _entityFactory.getOrCreateUnversionedReference(publicationEntityId, (Publication) this);
				} else if (publicationEntityId != null) {
					try {
						synchronized (UnversionedReference.DATABASE_LOCK) {
							_publication = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(publicationEntityId);
						}
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the publication reference of %s", this);
					}
				}
			}
			return _publication;
		}
	}

	/**
	 * "urn:&lt;project&gt;" from an entity id "urn:&lt;project&gt;:&lt;type&gt;:&lt;name&gt;", else from the publicationId.
	 */
	private String getPublicationEntityId() {
		final String entityId = getEntityId();
		// For example, entity id "urn:p:article:x" splits into [urn, p, article, x] and yields
		// "urn:p", while "urn:" alone splits into one part and falls through to publicationId.
		if (entityId != null && entityId.startsWith("urn:")) {
			final String[] parts = entityId.split(":");
			if (parts.length >= 2) {
				return parts[0] + ":" + parts[1];
			}
		}
		final String publicationId;
		_readLock.lock();
		try {
			publicationId = _publicationId;
		} finally {
			_readLock.unlock();
		}
		// A publicationId in the type-and-href id form yields null; any other value gets the urn:
		// prefix when it lacks one, so "p" becomes "urn:p".
		if (publicationId == null || publicationId.contains(ID_DELIMITER)) {
			return null;
		}
		return publicationId.startsWith("urn:") ? publicationId : "urn:" + publicationId;
	}

	// ---------------- OperationOwner ----------------

	public Map<String, Operation<?>> getCurrentOperations() {
		return _operationOwnerDelegate.getCurrentOperations();
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}

	@Override
	public String toString() {
		// Reads _id without the lock, as getType does.
		return "[" + getType() + " " + _id + " -- " + hashCode() + "]";
	}
}

/*
 * Keeps a persisted link, keyed by entity id, from the current version of an entity to the latest
 * known version, with flags that decide whether a newer latest version replaces the current one
 * automatically. Fields are read and written under a read/write lock. For instances loaded from
 * the database, the version fields are lazily reloaded by id. Every mutation clears the persisted
 * flag so that persist, usually called through backgroundPersist on the injected executor, writes
 * the row again. Changes are announced on a signal that postConstruct creates, and update and
 * visibility checks run as operations that an owner delegate tracks, one at a time under a
 * separate monitor.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.operation.OperationOwnerDelegate;
import com.gt.gtint.free.operation.update.EntityUpdateCheckOperation;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * Defines a reference to a full version Entity, which can be one of 3 states:
 * <p/>
 * 1: latest == current (nothing new to be seen)
 * 2: latest > current and no automatic update is requested (the new object is ready to be seen)
 * 3: latest > current and an automatic update is requested; once it is applied, current becomes equal to latest
 * and the auto update flags are cleared
 */
@DatabaseTable
public class UnversionedReference<T extends Entity> implements OperationOwner, Persistent {

    /**
     * getDao depends on this field, which is filled by static injection before any DAO is needed.
     */
    @Inject static PersistenceManager _persistenceManager;
    /**
     * Created on the first getDao call and reused by every instance afterwards.
     */
    static Dao<UnversionedReference, String> _dao = null;
    /**
     * persist takes this shared monitor, so createOrUpdate calls from all instances run one at a
     * time.
     */
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Stays null until postConstruct runs, so any method that dispatches on it needs postConstruct
     * first.
     */
    protected SignalFactory.SignalImpl<List<PropertyChange<UnversionedReference<T>>>> _changedSignal;

    @Inject
    BackgroundExecutor _executor;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    SignalFactory _signalFactory;

    /**
     * Only this flag and tryAutoUpdate are stored as columns. The visibility flag and the expiry
     * timestamp live in memory only, so after loading they start out as false and -1.
     */
    @DatabaseField(columnName = "forceAutoUpdate")
    private boolean _forceAutoUpdate = false;

    private boolean _tryAutoVisibilityUpdate = false;
    private long _visibilityExpireTimestamp = -1;

    private boolean _hasPostConstructed = false;

    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Set to false by the no-argument constructor. Until getCurrent or getLatest runs, the foreign
     * version fields may hold entities that have only their id filled.
     */
    private final AtomicBoolean _hasLoadedCurrent = new AtomicBoolean(false);
    private final AtomicBoolean _hasLoadedLatest = new AtomicBoolean(false);

    /**
     * True when the stored row matches memory. When _unpersisted is true, persist skips writing
     * altogether.
     */
    private final AtomicBoolean _persisted = new AtomicBoolean(false);
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);
    /**
     * Separate from the read/write lock, so that creating check operations never blocks field
     * access.
     */
    protected final Object _updateCheckLock = new Object();

    private final boolean _shouldPersist;

    @SuppressWarnings("unchecked")
    public static Dao<UnversionedReference, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(UnversionedReference.class);
        }
        return _dao;
    }

    /** Default constructor needed for injection. */
    UnversionedReference() {
        // This constructor is used for rows loaded by the DAO, which already exist in the
        // database, so the instance starts out marked as persisted.
        _persisted.set(true);
        _shouldPersist = true;
    }

    public UnversionedReference(String entityId, T currentVersion) {
        _id = entityId;

        _currentVersion = currentVersion;
        _latestVersion = currentVersion;
        _tryAutoUpdate = false;
        _forceAutoUpdate = false;
        _tryAutoVisibilityUpdate = false;
        // This must come after _currentVersion is assigned, because the check looks at it. A
        // current version that is a search Collection is never persisted.
        _shouldPersist = assignShouldPersist();

        // The versions were passed in as objects, so there is nothing to load lazily.
        _hasLoadedCurrent.set(true);
        _hasLoadedLatest.set(true);
    }

    /**
     * Determine whether or not this link should be persisted.  The default behavior is to persist all links
     * unless the link is a Collection which represents a search query.
     */
    private boolean assignShouldPersist() {
        // Some simple logic to make sure search results aren't persisted.
        return !(_currentVersion instanceof Collection && ((Collection) _currentVersion).isSearch());
    }

    @DatabaseField(columnName = "entityId", id = true)
    protected String _id;

    @DatabaseField(columnName = "currentVersion", foreign = true)
    private T _currentVersion;

    @DatabaseField(columnName = "latestVersion", foreign = true)
    private T _latestVersion;

    @DatabaseField(columnName = "tryAutoUpdate")
    private boolean _tryAutoUpdate;

    public String getEntityId() {
        _readLock.lock();
        try {
            return _id;
        } finally {
            _readLock.unlock();
        }
    }

    public T getCurrent() {
        synchronized (_hasLoadedCurrent) {
            // getAndSet lets only the first caller load the entity. If the query throws, the flag
            // stays true and the id-only entity is kept from then on.
            if (!_hasLoadedCurrent.getAndSet(true) && _currentVersion != null) {
                try {
                    _currentVersion = (T) Entity.queryForId(_currentVersion.getId(), _currentVersion.getType());
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the current version from Database");
                }
            }
        }

        _readLock.lock();
        try {
            return _currentVersion;
        } finally {
            _readLock.unlock();
        }
    }

    public T getLatest() {
        synchronized (_hasLoadedLatest) {
            if (!_hasLoadedLatest.getAndSet(true) && _latestVersion != null) {
                try {
                    _latestVersion = (T) Entity.queryForId(_latestVersion.getId(), _latestVersion.getType());
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load the latest version from Database");
                }
            }
        }

        _readLock.lock();
        try {
            return _latestVersion;
        } finally {
            _readLock.unlock();
        }
    }

    public boolean shouldTryAutoUpdate() {
        _readLock.lock();
        try {
            return _tryAutoUpdate;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Marks the row dirty but neither dispatches a change nor persists, so the caller must persist
     * if that is needed.
     */
    public void setTryAutoUpdate(boolean shouldTryAutoUpdate) {
        _writeLock.lock();
        _tryAutoUpdate = shouldTryAutoUpdate;
        _persisted.set(false);
        _writeLock.unlock();
    }

    public boolean shouldForceAutoUpdate() {
        _readLock.lock();
        try {
            return _forceAutoUpdate;
        } finally {
            _readLock.unlock();
        }
    }

    public void setForceAutoUpdate(boolean shouldForceAutoUpdate) {
        final T current = getCurrent();
        // When the current version is sideloaded, the request is ignored and the flag keeps its
        // old value.
        if (current == null || !current.isSideloaded()) {
            _writeLock.lock();
            _forceAutoUpdate = shouldForceAutoUpdate;
            _persisted.set(false);
            _writeLock.unlock();
        }
    }

    public boolean shouldTryAutoVisibilityUpdate() {
        _readLock.lock();
        try {
            return _tryAutoVisibilityUpdate;
        } finally {
            _readLock.unlock();
        }
    }

    public void setTryAutoVisibilityUpdate(boolean shouldTryAutoVisibilityUpdate) {
        _writeLock.lock();
        _tryAutoVisibilityUpdate = shouldTryAutoVisibilityUpdate;
        _persisted.set(false);
        _writeLock.unlock();
    }

    public Signal<List<PropertyChange<UnversionedReference<T>>>> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Returns true if the current version is not up to date.
     *
     * @return true if the current version does not equal the latest version
     */
    public boolean canUpdate() {
        // Compares with equals, so the result depends on how the entity type defines equality.
        return !getCurrent().equals(getLatest());
    }

    public long getVisibilityExpireTimestamp() {
        _readLock.lock();
        try {
            return _visibilityExpireTimestamp;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Makes the latest version the current one if an update is available.
     * If userAcknowledged is true
     * - the update is always applied
     * If userAcknowledged is false
     * - a collection is only updated when no pin state is set on it
     */
    public void update(boolean userAcknowledged) {
        // Example: if the current version is a collection with a pin state other than NONE and
        // userAcknowledged is false, nothing happens. A non-collection entity, or a call with
        // userAcknowledged true, goes on to the check.
        if (userAcknowledged
                || !(_currentVersion instanceof Collection)
                || ((FilteredCollection) _currentVersion).isPinStateSet(FilteredCollection.PinState.NONE)) {
            _writeLock.lock();
            try {
                // canUpdate takes the read lock through getCurrent and getLatest while this thread
                // holds the write lock, which ReentrantReadWriteLock allows.
                if (canUpdate()) {
                    final T oldValue = _currentVersion;
                    _currentVersion = _latestVersion;
                    _persisted.set(false);
                    _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldValue, _currentVersion));
                    backgroundPersist();
                }
            } finally {
                _writeLock.unlock();
            }
        }
    }

    public void setLatest(T latest) {
        _writeLock.lock();
        try {
            // The new latest version is accepted only if it differs from the stored one or has a
            // different self href. Otherwise nothing changes and nothing is persisted.
            if (!latest.equals(getLatest()) || (latest.getSelfHref() != getLatest().getSelfHref())) {
                final T oldValue = getLatest();
                _latestVersion = latest;
                _persisted.set(false);
                // If the current version is a shell and the new latest one is not, the current
                // version is replaced at once. If any auto flag is set, the flags are cleared
                // first and then update(true) applies the new version regardless of pin state.
                // Otherwise only the new latestVersion is announced, and the current version is
                // left in place.
                if (!getLatest().isShell() && getCurrent().isShell()) {
                    _currentVersion = _latestVersion;
                    setUpdateCompleted();
                    _changedSignal.dispatch(PropertyChange.createList(this, "currentVersion", oldValue, _currentVersion));
                } else if (_tryAutoVisibilityUpdate || _tryAutoUpdate || _forceAutoUpdate) {
                    setUpdateCompleted();
                    update(true);
                } else {
                    _changedSignal.dispatch(PropertyChange.createList(this, "latestVersion", oldValue, _latestVersion));
                }
                // In the auto-update branch, update also queues a persist, so two tasks run. The
                // second finds _persisted already true and writes nothing unless another change
                // came in between.
                backgroundPersist();
            }
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Does not clear _persisted, because the timestamp is not a stored column.
     */
    public void setVisibilityExpireTimestamp(long expireTimestamp) {
        _writeLock.lock();
        _visibilityExpireTimestamp = expireTimestamp;
        _writeLock.unlock();
    }

    public EntityUpdateCheckOperation checkForUpdate() {
        return checkForUpdate(false, false);
    }

    @SuppressWarnings("unchecked")
    public EntityUpdateCheckOperation checkForUpdate(final boolean isTopLevelCollection, final boolean forceVisibilityCheck) {
        // If a check is already the state-changing operation, it is returned instead of starting a
        // second one. Otherwise the kind of check is chosen from the type of the current version,
        // with Publication tested before FilteredCollection.
        synchronized (_updateCheckLock) {
            Operation op = getCurrentStateChangingOperation();
            if (op instanceof EntityUpdateCheckOperation) {
                return (EntityUpdateCheckOperation) op;
            } else {
                if (getCurrent() instanceof Publication) {
                    op = _operationFactory.createPublicationUpdateCheckOperation(
                            (UnversionedReference<Publication>) (UnversionedReference) this);
                } else if (getCurrent() instanceof FilteredCollection) {
                    op = _operationFactory.createCollectionUpdateCheckOperation(
                            (UnversionedReference<FilteredCollection>) (UnversionedReference) this,
                            isTopLevelCollection,
                            forceVisibilityCheck);
                } else {
                    op = _operationFactory.createEntityUpdateCheckOperation(this);
                }
                try {
                    // The operation runs on the shared background executor, and the caller gets it
                    // back straight away.
                    op.start(_executor);
                } catch (Operation.DoubleStartException e) {
                    // The operation was created just above, so a double start is not expected; just log it.
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected DoubleStartException");
                }
                return (EntityUpdateCheckOperation) op;
            }
        }
    }

    public EntityUpdateCheckOperation checkForVisibility() {
        synchronized (_updateCheckLock) {
            EntityUpdateCheckOperation visibilityOperation = null;

            // Returns null when the current version is not a FilteredCollection.
            if (getCurrent() instanceof FilteredCollection) {
                final Operation op = getOrCreateCollectionVisibilityCheckOperation();
                // Uses resume rather than start, because the operation may be one that is already
                // known to the delegate.
                op.resume();
                visibilityOperation = (EntityUpdateCheckOperation) op;
            }

            return visibilityOperation;
        }
    }

    @SuppressWarnings("unchecked")
    private EntityUpdateCheckOperation getOrCreateCollectionVisibilityCheckOperation() {
        synchronized (_updateCheckLock) {
            final Map<String, Operation<?>> operations = getCurrentOperations();
            EntityUpdateCheckOperation operation = null;

            // Picks the first update-check operation found among the current operations, which may
            // also be an ordinary update check.
            for (Operation<?> candidate : operations.values()) {
                if (candidate instanceof EntityUpdateCheckOperation) {
                    operation = (EntityUpdateCheckOperation) candidate;
                    break;
                }
            }

            // A newly created operation is not started here, because checkForVisibility resumes
            // it.
            if (operation == null) {
                operation = _operationFactory.createCollectionVisibilityCheckOperation(
                        (UnversionedReference<FilteredCollection>) (UnversionedReference) this);
            }

            return operation;
        }
    }

    /**
     * Clears the pending auto update flags. It is called when the object "current" and "latest" have been
     * flipped.
     */
    public void setUpdateCompleted() {
        _writeLock.lock();
        try {
            if (_tryAutoUpdate) {
                _tryAutoUpdate = false;
                _changedSignal.dispatch(PropertyChange.createList(this, "tryAutoUpdate", true, _tryAutoUpdate));
                _persisted.set(false);
            }
            if (_forceAutoUpdate) {
                _forceAutoUpdate = false;
                _changedSignal.dispatch(PropertyChange.createList(this, "forceAutoUpdate", true, _forceAutoUpdate));
                _persisted.set(false);
            }
            // The visibility flag is cleared without a signal or dirty marking, because it is not
            // stored.
            if (_tryAutoVisibilityUpdate) {
                _tryAutoVisibilityUpdate = false;
            }
        } finally {
            _writeLock.unlock();
        }
    }

    @Override
    public boolean shouldPostConstruct() {
        return !_hasPostConstructed;
    }

    @Override
    public void postConstruct() {
        // The steps run in order: the signal is created before anything can dispatch, the instance
        // is registered in the DAO object cache under its entity id, and then a persist is queued.
        // For loaded rows that persist writes nothing, because _persisted is already true.
        _hasPostConstructed = true;
        _changedSignal = _signalFactory.createSignal();
        try {
            ((ModelObjectCache) getDao().getObjectCache()).silentPut(UnversionedReference.class, getEntityId(), this);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add an UnversionedReference to the ModelObjectCache");
        }
        backgroundPersist();
    }

    @Override
    public void persist() throws SQLException {
        // References marked not to persist, such as search results, are never written.
        if (_shouldPersist) {
            _readLock.lock();
            try {
                // The flag is set before the write. If createOrUpdate throws, later persists skip
                // the row until some setter clears the flag again. The read lock keeps setters
                // waiting until the write has finished.
                if (!_persisted.getAndSet(true) && !_unpersisted.get()) {
                    synchronized (DATABASE_LOCK) {
                        getDao().createOrUpdate(this);
                    }
                    DpsLog.d(DpsLogCategory.DATABASE,
                            "%s %s@%s persisted.",
                            getClass().getSimpleName(),
                            _id,
                            Integer.toHexString(hashCode()));
                }
            } finally {
                _readLock.unlock();
            }
        }
    }

    public void backgroundPersist() {
        // Failures are only logged, so a caller never learns whether the row was written.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist content [%s]", this);
                }

            }
        });
    }

    /**
     * All operation tracking goes to the delegate, which was created with a null argument.
     */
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

}

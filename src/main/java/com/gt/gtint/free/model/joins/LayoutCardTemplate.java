/*
 * Persistent join row that ties one Layout to one CardTemplate, so that a width or height change
 * on the card template invalidates the layout. Each side is stored as a foreign id and, on first
 * access, swapped for the full row from its own DAO, under this row's write lock and that class's
 * database lock; the value is then returned under the read lock. postConstruct subscribes the
 * handler to the card template's changed signal, and persist writes the row at most once. The DAO
 * is created lazily from a statically injected PersistenceManager, so static injection must run
 * before getDao.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * LayoutCardTemplate
 * <p/>
 * Contains the relationship between a layout and cardTemplate.
 */
@DatabaseTable
public class LayoutCardTemplate implements Persistent {

	LayoutCardTemplate() {
		// Used when loading from the database, so the instance is already persisted.
		_persisted.set(true);
	}

	/**
	 * Instances built here already hold live objects, so both lazy loaders are switched off. The
	 * row stays unpersisted until persist is called.
	 */
	public LayoutCardTemplate(Layout layout, CardTemplate cardTemplate) {
		_layout = layout;
		_cardTemplate = cardTemplate;

		/*
		The references are already in memory, so they never need to be loaded from the database.
		 */
		_hasLoadedLayout.set(true);
		_hasLoadedCardTemplate.set(true);
	}

	public Layout getLayout() {
		_writeLock.lock();
		try {
			// Only the first call loads. The flag is set even when the reference is null or the
			// query fails, so an SQLException is logged once and the id-only reference is returned
			// from then on.
			if (!_hasLoadedLayout.getAndSet(true) && _layout != null) {
				synchronized (Layout.DATABASE_LOCK) {
					try {
						_layout = (Layout) Layout.getDao().queryForId(_layout.getId());
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Problem loading Layout reference");
					}
				}
			}
		} finally {
			_writeLock.unlock();
		}
		_readLock.lock();
		try {
			return _layout;
		} finally {
			_readLock.unlock();
		}
	}

	public CardTemplate getCardTemplate() {
		// Same one-time lazy load as getLayout, guarded by this row's write lock and the CardTemplate
		// class lock.
		_writeLock.lock();
		try {
			if (!_hasLoadedCardTemplate.getAndSet(true) && _cardTemplate != null) {
				synchronized (CardTemplate.DATABASE_LOCK) {
					try {
						_cardTemplate = (CardTemplate) CardTemplate.getDao().queryForId(_cardTemplate.getId());
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load CardTemplate from Database");
					}
				}
			}
		} finally {
			_writeLock.unlock();
		}
		_readLock.lock();
		try {
			return _cardTemplate;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	@Override
	public void postConstruct() {
		_hasPostConstructed = true;

		// getCardTemplate may load the card template at this point, and its result is
		// dereferenced, so the reference must resolve to a row.
		getCardTemplate().getChangedSignal().add(_cardTemplateChangeHandler);
	}

	@Override
	public void persist() throws SQLException {

		_readLock.lock();
		try {
			// getAndSet lets only the first call through. If _unpersisted is already set, the row
			// is marked persisted without any write. Rows loaded from the database start persisted
			// and are never written here.
			if (!_persisted.getAndSet(true)) {
				if (!_unpersisted.get()) {
					synchronized (DATABASE_LOCK) {
						getDao().createOrUpdate(this);
					}
				}
			}
		} finally {
			_readLock.unlock();
		}
	}

	static Dao<LayoutCardTemplate, Integer> _dao = null;

	public static Dao<LayoutCardTemplate, Integer> getDao() throws SQLException {
		if (null == _dao) {
			// _persistenceManager is set by the static injector, which must have run before the
			// first call.
			_dao = _persistenceManager.createDao(LayoutCardTemplate.class, Integer.class);
		}
		return _dao;
	}

	@Inject static PersistenceManager _persistenceManager;

	/**
	 * DATABASE_LOCK synchronizes database access for LayoutCardTemplates.
	 */
	public static final Object DATABASE_LOCK = new Object();

	@DatabaseField(generatedId = true)
	private int _id;

	private boolean _hasPostConstructed = false;

	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();

	/**
	 * Giving both columns the same indexName builds one index over the pair, and uniqueCombo
	 * allows at most one row per layout and card template pair.
	 */
	@DatabaseField(columnName = "layoutId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
	private Layout _layout;

	@DatabaseField(columnName = "cardTemplateId", foreign = true, indexName = "queryIndex", uniqueCombo = true)
	private CardTemplate _cardTemplate;

	private AtomicBoolean _hasLoadedLayout = new AtomicBoolean(false);
	private AtomicBoolean _hasLoadedCardTemplate = new AtomicBoolean(false);

	private AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);



	/**
	 * This handler will invalidate the layout when Width or Height changes.
	 */
	private Signal.Handler<List<PropertyChange<CardTemplate>>> _cardTemplateChangeHandler =
			new Signal.Handler<List<PropertyChange<CardTemplate>>>() {

				@Override
				public void onDispatch(List<PropertyChange<CardTemplate>> data) {
					// Each matching entry triggers its own invalidate. A list with one width
					// change and one height change calls invalidate twice, while a list with
					// neither does nothing.
					for (PropertyChange<CardTemplate> change : data) {
						if (change.getPropertyName().equals("width") || change.getPropertyName().equals("height")) {
							getLayout().invalidate();
						}
					}
				}
			};
}

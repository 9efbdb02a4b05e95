/*
 * Holds one FilteredCollection row in an ORMLite table: the collection id, the visibility hash and
 * map it was filtered with, its storage folders, pin state, download flags and last access time.
 * The _persisted flag tracks whether memory matches the row. Setters clear it only when a value
 * really changes, and persist writes with createOrUpdate only while it is clear. Mutable fields
 * are guarded by a read/write lock, and persist holds the read lock, so no setter can change a
 * field during the write. Database writes from all instances serialize on DATABASE_LOCK.
 * postConstruct registers the instance in the DAO's object cache.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.persistence.ModelObjectCache;
import com.gt.gtint.free.persistence.PersistenceManager;
import com.gt.gtint.free.persistence.Persistent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * The stored half of a FilteredCollection: one collection version seen through one entitlement visibility
 * response, with its pin and download state and its storage folders.
 */
@DatabaseTable
public class FilteredCollectionData implements Persistent {
	/**
	 * Static injection; it must be set before the first getDao call.
	 */
	@Inject static PersistenceManager _persistenceManager;

	/**
	 * Created on the first getDao call and reused by all instances afterwards.
	 */
	static Dao<FilteredCollectionData, String> _dao = null;
	/**
	 * One shared monitor, so createOrUpdate calls from different instances never overlap.
	 */
	public static final Object DATABASE_LOCK = new Object();

	public static Dao<FilteredCollectionData, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FilteredCollectionData.class);
		}
		return _dao;
	}

	/** The FilteredCollection's id, see FilteredCollection.generateId. */
	@DatabaseField(columnName = "collectionId", id = true)
	private String _collectionId;
	/**
	 * Both visibility fields stay null when the descriptor carried no visibility response. They
	 * have no setters, so they are fixed once constructed or loaded.
	 */
	@DatabaseField(columnName = "visibilityHash")
	private String _visibilityHash;
	@DatabaseField(columnName = "visibilityMap", dataType = DataType.SERIALIZABLE)
	private HashMap<String, Boolean> _visibilityMap;
	@DatabaseField(columnName = "localStorageId")
	private String _localStorageId;
	@DatabaseField(columnName = "lastAccessedTime")
	private long _lastAccessedTime;
	@DatabaseField(columnName = "pinState")
	private int _pinState;
	/**
	 * Both folders are stored as serialized File objects rather than path strings.
	 */
	@DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
	private File _root;
	@DatabaseField(columnName = "tempRoot", dataType = DataType.SERIALIZABLE)
	private File _tempRoot;
	@DatabaseField(columnName = "downloadFlags")
	private int _downloadFlags;

	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private final Lock _readLock = _lock.readLock();
	private final Lock _writeLock = _lock.writeLock();
	/**
	 * False means in-memory values differ from the row. New instances start false; rows loaded
	 * through the no-argument constructor start true.
	 */
	private final AtomicBoolean _persisted = new AtomicBoolean(false);
	/**
	 * Not a database column, so every loaded instance starts with it false.
	 */
	private boolean _hasPostConstructed = false;

	/**
	 * Used by ORMLite; the row's values are set afterwards.
	 */
	FilteredCollectionData() {
		// Values read from the database already match the row, so nothing needs writing until a
		// setter changes one.
		_persisted.set(true);
	}

	public FilteredCollectionData(CollectionDescriptor desc) {
		_collectionId = FilteredCollection.generateId(desc);
		if (desc.contentVisibilityResponse != null) {
			_visibilityHash = desc.contentVisibilityResponse.hash;
			_visibilityMap = desc.contentVisibilityResponse.contentVisibilityMap;
		}
		// A random id names both folders, so two instances built for the same collection id still
		// get separate folders.
		_localStorageId = UUID.randomUUID().toString();
		_root = new File(MainApplication.getAppContext().getExternalFilesDir(null), _localStorageId);
		File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache directory is used instead.
		if (cacheDir == null) {
			cacheDir = MainApplication.getAppContext().getCacheDir();
		}
		_tempRoot = new File(cacheDir, _localStorageId);
	}

	@Override
	public void postConstruct() {
		// Set before the cache put, so shouldPostConstruct returns false afterwards even if the
		// put fails.
		_hasPostConstructed = true;
		try {
			((ModelObjectCache) getDao().getObjectCache()).silentPut(FilteredCollectionData.class, getCollectionId(), this);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to add a FilteredCollectionData to the ModelObjectCache");
		}
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		try {
			// getAndSet lets only one caller write. After setPinState(2) clears the flag, the
			// first persist sees false and writes, while a concurrent second one sees true and
			// returns.
			if (!_persisted.getAndSet(true)) {
				try {
					synchronized (DATABASE_LOCK) {
						getDao().createOrUpdate(this);
					}
				} catch (SQLException e) {
					// Marks the object dirty again so a later persist retries the write.
					_persisted.set(false);
					throw e;
				}
			}
		} finally {
			_readLock.unlock();
		}
	}

	public String getCollectionId() {
		return _collectionId;
	}

	public String getVisibilityHash() {
		return _visibilityHash;
	}

	/**
	 * Returns the stored map itself, so changes made through it are not tracked by _persisted.
	 */
	public HashMap<String, Boolean> getVisibilityMap() {
		return _visibilityMap;
	}

	public String getLocalStorageId() {
		_readLock.lock();
		try {
			return _localStorageId;
		} finally {
			_readLock.unlock();
		}
	}

	public void setLocalStorageId(String localStorageId) {
		_writeLock.lock();
		try {
			// Null-safe comparison: null against null counts as no change, while null against a
			// value in either order counts as a change and marks the row dirty.
			if (localStorageId == null ? _localStorageId != null : !localStorageId.equals(_localStorageId)) {
				_localStorageId = localStorageId;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public long getLastAccessedTime() {
		_readLock.lock();
		try {
			return _lastAccessedTime;
		} finally {
			_readLock.unlock();
		}
	}

	public void setLastAccessedTime(long lastAccessedTime) {
		_writeLock.lock();
		try {
			if (_lastAccessedTime != lastAccessedTime) {
				_lastAccessedTime = lastAccessedTime;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public int getPinState() {
		_readLock.lock();
		try {
			return _pinState;
		} finally {
			_readLock.unlock();
		}
	}

	public void setPinState(int pinState) {
		_writeLock.lock();
		try {
			if (_pinState != pinState) {
				_pinState = pinState;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public File getRoot() {
		_readLock.lock();
		try {
			return _root;
		} finally {
			_readLock.unlock();
		}
	}

	public void setRoot(File root) {
		_writeLock.lock();
		try {
			if (root == null ? _root != null : !root.equals(_root)) {
				_root = root;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public File getTempRoot() {
		_readLock.lock();
		try {
			return _tempRoot;
		} finally {
			_readLock.unlock();
		}
	}

	public void setTempRoot(File tempRoot) {
		_writeLock.lock();
		try {
			if (tempRoot == null ? _tempRoot != null : !tempRoot.equals(_tempRoot)) {
				_tempRoot = tempRoot;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	public int getDownloadFlags() {
		_readLock.lock();
		try {
			return _downloadFlags;
		} finally {
			_readLock.unlock();
		}
	}

	public void setDownloadFlags(int downloadFlags) {
		_writeLock.lock();
		try {
			if (_downloadFlags != downloadFlags) {
				_downloadFlags = downloadFlags;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	public String toString() {
		// hashCode is not overridden here, so it is the identity hash and tells apart two
		// instances that share one collection id.
		return "[FilteredCollectionData " + _collectionId + " -- " + hashCode() + "]";
	}
}

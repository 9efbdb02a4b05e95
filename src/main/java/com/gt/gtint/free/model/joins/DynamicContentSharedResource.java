/*
 * Persistent join row that links a DynamicContent to a SharedResource for one Resource and stores
 * the symbolic-link file alongside them. Rows built by the public constructor start unpersisted,
 * while rows read back through the package-private constructor are marked persisted. The shared
 * resource reference is reloaded from its DAO once, on first access, and reads of it and of the
 * link file go through the read lock. postConstruct uses the member-injected utilities and signal
 * factory, so injection must happen before it, and operation bookkeeping is handed to a delegate.
 */
package com.gt.gtint.free.model.joins;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.operation.OperationOwnerDelegate;
import com.gt.gtint.free.persistence.Persistent;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public abstract class DynamicContentSharedResource implements OperationOwner, Persistent {

	DynamicContentSharedResource() {
		// Used when loading from the database, so the instance is already persisted.
		_persisted.set(true);
	}

	/**
	 * _resource is not a database column, so only instances built here carry it; postConstruct
	 * uses it to derive the link file.
	 */
	public DynamicContentSharedResource(DynamicContent dynamicContent, Resource resource, UnversionedReference<SharedResource> sharedResource) {
		this._dynamicContent = dynamicContent;
		this._resource = resource;
		this._sharedResource = sharedResource;
	}

	public UnversionedReference<SharedResource> getSharedResource() {

		// The monitor on the flag makes the check and the load one step. The first caller swaps
		// the foreign stub, which holds only the entity id, for the full row from the DAO, and
		// later callers skip this. The flag is set even when the reference is null or the query
		// throws, so a failed load is logged once and never retried, and the stub stays in place.
		synchronized (_hasLoadedSharedResource) {
			if (!_hasLoadedSharedResource.getAndSet(true) && _sharedResource != null) {
				synchronized (UnversionedReference.DATABASE_LOCK) {
					try {
						_sharedResource = UnversionedReference.<SharedResource>getDao().queryForId(_sharedResource.getEntityId());
					} catch (SQLException e) {
						DpsLog.e(DpsLogCategory.DATABASE, e);
					}
				}
			}
		}

		_readLock.lock();
		try {
			return _sharedResource;
		} finally {
			_readLock.unlock();
		}
	}

	public File getSymbolicLinkFrom() {

		_readLock.lock();
		try {
			return _symbolicLinkFrom;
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
		// A link file loaded from the database is kept, and only a missing one is created from
		// _resource.
		if (_symbolicLinkFrom == null) {
			_symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(_resource);
		}
		_changedSignal = _signalFactory.createSignal();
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

	/**
	 * These are set by the generated member injector, which must run before postConstruct uses
	 * them.
	 */
	@Inject BackgroundExecutor _executor;
	@Inject SignalFactory _signalFactory;
	@Inject SharedResourceUtils _sharedResourceUtils;


	private SignalFactory.SignalImpl<List<PropertyChange<DynamicContentSharedResource>>> _changedSignal;

	protected final AtomicBoolean _persisted = new AtomicBoolean(false);
	protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	protected final AtomicBoolean _hasLoadedDynamicContent = new AtomicBoolean(false);

	private
	@DatabaseField(generatedId = true)
	int _id;

	/**
	 * uniqueCombo on this column and the sharedResource column allows at most one row per
	 * DynamicContent and SharedResource pair.
	 */
	protected
	@DatabaseField(columnName = "dynamicContent", foreign = true, index = true, uniqueCombo = true)
	DynamicContent _dynamicContent;
	private boolean _hasPostConstructed = false;
	private Resource _resource = null;
	private
	@DatabaseField(columnName = "symbolicLinkFrom", dataType = DataType.SERIALIZABLE)
	File _symbolicLinkFrom = null;
	private
	@DatabaseField(columnName = "sharedResource", foreign = true, uniqueCombo = true)
	UnversionedReference<SharedResource> _sharedResource;


	/**
	 * Serves as both the one-time-load flag and the monitor for getSharedResource.
	 */
	private final AtomicBoolean _hasLoadedSharedResource = new AtomicBoolean(false);

	/* ********************************* Locking ********************************** */
	private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _readLock = _lock.readLock();
	protected final Lock _writeLock = _lock.writeLock();
	/**
	 * Every OperationOwner method above forwards to this delegate.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

}

/*
 * Routes requests to per-type queues built once in the constructor from the enabled task types;
 * requests and cancels for a disabled type are ignored. Blocker registration counts holders, so
 * low priority queues pause on the first and resume after the last, and a network handler triggers
 * retries when connectivity returns.
 */
package com.gt.gtint.free.operation;

import android.net.NetworkInfo;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps one throttled {@link OperationTaskQueue} per enabled {@link OperationTaskType}. Low
 * priority queues are paused while any blocker is registered, and failed operations are retried
 * when the network comes back.
 */
@Singleton
public class OperationManager {

	/**
	 * Filled only in the constructor and only read afterwards; a missing entry means the type is
	 * disabled.
	 */
	private final Map<OperationTaskType, OperationTaskQueue> _queues = new EnumMap<>(OperationTaskType.class);

	/**
	 * Guarded by the manager's monitor through the synchronized register and unregister methods.
	 */
	private final Set<Object> _lowPriorityBlockers = new HashSet<>();

	private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler =
			new Signal.Handler<PropertyChange<NetworkUtils>>() {
				@Override
				public void onDispatch(PropertyChange<NetworkUtils> change) {
					NetworkInfo oldValue = (NetworkInfo) change.getOldValue();
					NetworkInfo newValue = (NetworkInfo) change.getNewValue();
					// Only a change from unknown or disconnected to connected triggers retries, on
					// every queue; a change between two connected networks does nothing.
					if ((oldValue == null || !oldValue.isConnected()) && newValue != null && newValue.isConnected()) {
						for (OperationTaskQueue queue : _queues.values()) {
							queue.retryFailedOperationsIfNecessary();
						}
					}
				}
			};

	@Inject
	public OperationManager(BackgroundExecutor executor, NetworkUtils networkUtils) {
		for (OperationTaskType type : OperationTaskType.values()) {
			if (type.isEnabled()) {
				_queues.put(type, new OperationTaskQueue(type, executor));
			}
		}
		networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
	}

	/**
	 * Requests an operation of the given type for the key. With createImmediately the operation is
	 * created and returned for the caller to start; otherwise it is queued and null is returned.
	 *
	 * @return the operation, or null if it was queued, throttled, or the type is disabled.
	 */
	public Operation requestOperation(OperationTaskType type, Object key, OperationCreator creator,
									  boolean createImmediately) {
		OperationTaskQueue queue = _queues.get(type);
		if (queue == null) {
			DpsLog.v(DpsLogCategory.OPERATIONS, "Operation type %s is disabled. Ignoring request %s", type,
					creator.getStringForLogging());
			return null;
		}
		return queue.requestOperation(key, creator, createImmediately);
	}

	public void cancelOperation(OperationTaskType type, Object key) {
		OperationTaskQueue queue = _queues.get(type);
		// Disabled types have no queue, so cancelling them is a no-op.
		if (queue != null) {
			queue.cancelOperation(key);
		}
	}

	/**
	 * Pauses the low priority queues while at least one blocker is registered.
	 */
	public synchronized void registerBlockerOnLowPriorityOperations(Object blocker) {
		// add returns false for a repeated blocker, so only the move from zero to one blocker
		// pauses. Example: register A and B, unregister A and the queues stay paused; unregister B
		// and they resume.
		if (_lowPriorityBlockers.add(blocker) && _lowPriorityBlockers.size() == 1) {
			DpsLog.v(DpsLogCategory.OPERATIONS, "Pausing low priority operations");
			for (OperationTaskQueue queue : _queues.values()) {
				if (queue.getOperationTaskType().isLowPriority()) {
					queue.pause();
				}
			}
		}
	}

	/**
	 * Resumes the low priority queues when the last blocker is gone.
	 */
	public synchronized void unregisterBlockerOnLowPriorityOperations(Object blocker) {
		// Removing a blocker that was never registered changes nothing, and resuming happens only
		// when the set becomes empty.
		if (_lowPriorityBlockers.remove(blocker) && _lowPriorityBlockers.isEmpty()) {
			DpsLog.v(DpsLogCategory.OPERATIONS, "Resuming low priority operations");
			for (OperationTaskQueue queue : _queues.values()) {
				if (queue.getOperationTaskType().isLowPriority()) {
					queue.resume();
				}
			}
		}
	}
}

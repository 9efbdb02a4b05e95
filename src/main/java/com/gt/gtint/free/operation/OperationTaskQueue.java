/*
 * Keeps one request per key for a single OperationTaskType, either creating its Operation at once
 * for the caller or scheduling it on a background scheduler. requestOperation is the entry point:
 * under the queue's lock it rejects keys that are already pending or still inside the throttle
 * window. Otherwise it records a new item in the pending map and, when throttling is on, in the
 * throttle structures. Each item's handler clears that bookkeeping when its Operation is removed,
 * and failed items can be parked so retryFailedOperationsIfNecessary requests them again. All this
 * shared state is guarded by synchronizing on the queue itself.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.TaskQueue;
import com.gt.gtint.free.utils.concurrent.TaskScheduler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Given {@link OperationTaskType}, this class contains the logic for putting {@link com.gt.gtint.free.operation.Operation}s for the content types onto the queue, taking into account the throttle times and status of the various content elements
 */
class OperationTaskQueue implements TaskQueue<OperationTaskQueueItem> {
	//Keep one work queue per TaskType
	private final Map<Object, OperationTaskQueueItem> _pendingOperations = new HashMap<>();
	/**
	 * Backing list for add and poll: items come out first-in, first-out, and poll returns null
	 * when the list is empty.
	 */
	private final LinkedList<OperationTaskQueueItem> _inactiveOperationQueue = new LinkedList<>();
	/**
	 * Ordered by OperationTaskQueueItem.compareTo, so the head is the item that started earliest
	 * and unstarted items sit at the tail; cleanupThrottleQueue relies on that order.
	 */
	private final PriorityQueue<OperationTaskQueueItem> _throttledQueue = new PriorityQueue<>();
	/**
	 * Holds the same items as the throttle queue, keyed by request key, so a lookup can tell
	 * whether a key is currently throttled.
	 */
	private final Map<Object, OperationTaskQueueItem> _throttledObjects = new HashMap<>();

	private final OperationTaskType _taskType;
	private final boolean _isThrottlingEnabled;
	private final TaskScheduler<OperationTaskQueueItem> _scheduler;
	/**
	 * Null when the task type does not retry failures; every use is guarded by
	 * isRetryNonTerminalFailuresEnabled.
	 */
	private final LinkedList<OperationTaskQueueItem> _failedRetryOperationQueue;

	public OperationTaskQueue(OperationTaskType taskType, BackgroundExecutor executor) {
		_taskType = taskType;
		// Throttling is off for a zero duration, as with DYNAMIC_BANNER_DOWNLOAD; the throttle
		// queue and map then stay empty.
		_isThrottlingEnabled = taskType.getThrottleDurationNs() > 0;
		// Hands this queue to the scheduler as its TaskQueue.
		_scheduler = new TaskScheduler<>(executor, this, 1);
		_failedRetryOperationQueue = taskType.isRetryNonTerminalFailuresEnabled()
				? new LinkedList<OperationTaskQueueItem>()
				: null;
	}

	@Override
	public synchronized boolean add(OperationTaskQueueItem item) {
		return _inactiveOperationQueue.add(item);
	}

	@Override
	public synchronized OperationTaskQueueItem poll() {
		return _inactiveOperationQueue.isEmpty()? null : _inactiveOperationQueue.removeFirst();
	}

	/**
	 * Pauses this operation queue.
	 */
	public void pause() {
		_scheduler.pause();
	}

	/**
	 * Resumes this operation queue.
	 */
	public void resume() {
		_scheduler.resume();
	}

	/**
	 * Adds an operation to the queue, or creates it right away if requested.
	 *
	 * If this operation is already running or waiting in the queue, or is being throttled, no new one is created.
	 *
	 */
	public Operation requestOperation(final Object key, OperationCreator creator, boolean createOperationImmediately) {
		OperationTaskQueueItem existingItem = null;
		OperationTaskQueueItem newItem = null;
		DpsLog.v(DpsLogCategory.OPERATIONS, "Requested operation. immediate=%b, %s:\"%s\"",
				createOperationImmediately, _taskType, creator.getStringForLogging());
		// All checks and the insertion happen under one lock, so two callers cannot both create an
		// item for the same key; the Operation is created, or the item scheduled, only after the
		// lock is released.
		synchronized (this) {
			if (createOperationImmediately && _inactiveOperationQueue.contains(key)) {
				DpsLog.v(DpsLogCategory.OPERATIONS,
						"Queue item is has not been started. Not creating a new one. %s:\"%s\"", _taskType,
						creator.getStringForLogging());
				existingItem = _inactiveOperationQueue.get(_inactiveOperationQueue.indexOf(key));
				_inactiveOperationQueue.remove(key);
			} else if (_pendingOperations.containsKey(key)) {
				DpsLog.v(DpsLogCategory.OPERATIONS,
						"Queue item is running. Not creating a new one. %s:\"%s\"", _taskType,
						creator.getStringForLogging());
				// An item already pending is reused: an immediate caller gets its Operation, which
				// getOperation creates on the first call, while a queued request returns null.
				return (createOperationImmediately)? _pendingOperations.get(key).getOperation() : null;
			} else if (isOperationBeingThrottled(key)) {
				// The remaining time is computed in nanoseconds and divided down to whole seconds
				// for the log, truncating: a 30 s throttle started 12.4 s ago leaves 17.6 s, which
				// is logged as 17.
				long remainingSeconds = _taskType.getThrottleDurationNs()
						- (System.nanoTime() - _throttledObjects.get(key).startTimeNs);
				if (remainingSeconds == 0) {
					remainingSeconds = 0;
				} else {
					remainingSeconds = remainingSeconds / 1000000000L;
				}
				DpsLog.v(DpsLogCategory.OPERATIONS,
						"Ignoring Operation request. Operation is being throttled for %d more seconds. %s:\"%s\"",
						remainingSeconds, _taskType, creator.getStringForLogging());
				return null;
			}
			if (existingItem == null) {
				newItem = new OperationTaskQueueItem(key, creator, new Signal.Handler<Operation>() {
					// Once the operation finishes, make sure we clean up its state
					@Override
					public void onDispatch(Operation operation) {
						// A null or completed operation only leaves the pending map; its throttle
						// entry stays, so requests for the key are ignored until
						// cleanupThrottleQueue finds the throttle duration has passed.
						if (operation == null || operation.getState() == OperationState.COMPLETED) {
							synchronized (OperationTaskQueue.this) {
								_pendingOperations.remove(key);
								DpsLog.v(DpsLogCategory.OPERATIONS, "Completed operation. %s:\"%s\"", _taskType,
										creator.getStringForLogging());
							}
						} else {
							// Any other final state drops the item from every structure and lifts
							// throttling for the key, so a failed item parked for retry can be
							// requested again at once.
							OperationState state = operation.getState();
							synchronized (OperationTaskQueue.this) {
								if (_pendingOperations.containsKey(key)) {
									OperationTaskQueueItem item = _pendingOperations.remove(key);
									if (item != null) {
										_inactiveOperationQueue.remove(item);
										if (state == OperationState.FAILED && _taskType
												.isRetryNonTerminalFailuresEnabled()) {
											_failedRetryOperationQueue.add(item);
										}
									}
									if (_isThrottlingEnabled) {
										_throttledQueue.remove(item);
										_throttledObjects.remove(key);
									}
								}
								DpsLog.v(DpsLogCategory.OPERATIONS, "Operation completed with status %s. %s:\"%s\"",
										state, _taskType, creator.getStringForLogging());
							}
						}
					}
				}) {
					@Override
					void onStartTimeChanged() {
						// PriorityQueue does not reorder an element whose sort key changes, so the
						// item is removed and offered again once its start time has been stamped.
						if (OperationTaskQueue.this._isThrottlingEnabled) {
							synchronized (OperationTaskQueue.this) {
								_throttledQueue.remove(this);
								_throttledQueue.offer(this);
							}
						}
					}
				};
				// Registering the key as pending before scheduling is what makes a second request
				// for the same key return early.
				_pendingOperations.put(key, newItem);
				if (_isThrottlingEnabled) {
					_throttledQueue.offer(newItem);
					_throttledObjects.put(key, newItem);
				}
			}
		}
		if (createOperationImmediately) {
			if (existingItem != null) {
				newItem = existingItem;
			}
			if (newItem != null) {
				return newItem.getOperation();
			}
		} else if(newItem != null) {
			// Scheduled outside the lock; the item is a Runnable whose run method creates and runs
			// its Operation.
			_scheduler.schedule(newItem);
		}
		// Null is returned for queued requests, for throttled keys, and when the creator produced
		// no Operation.
		return null;
	}

	/**
	 * Removes the operation request from the queue
	 */
	public synchronized void cancelOperation(Object key) {
		// Only the bookkeeping is removed, and an Operation already created is not stopped here.
		// Throttle entries are dropped only for items that never started, so a started item still
		// throttles its key.
		if (_pendingOperations.containsKey(key)) {
			OperationTaskQueueItem item = _pendingOperations.remove(key);
			if (item != null) {
				DpsLog.d(DpsLogCategory.OPERATIONS, "Cancelling operation request for %s:\"%s\"", _taskType,
						item.builder.getStringForLogging());
				_inactiveOperationQueue.remove(item);
				if (_taskType.isRetryNonTerminalFailuresEnabled()) {
					_failedRetryOperationQueue.remove(item);
				}
				if (_isThrottlingEnabled && item.startTimeNs == -1) {
					_throttledQueue.remove(item);
					_throttledObjects.remove(key);
				}
			}
		}
	}

	private synchronized boolean isOperationBeingThrottled(final Object key) {
		if (_isThrottlingEnabled) {
			cleanupThrottleQueue();
			if (_throttledObjects.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	private synchronized void cleanupThrottleQueue() {
		// Because unstarted items sort last, a head with no start time means no item has started;
		// otherwise items expire oldest first and the loop stops at the first one still inside the
		// window. With a 10 s throttle, an item started 12 s ago is removed, and one started 8 s
		// ago stops the loop.
		while (!_throttledQueue.isEmpty()) {
			OperationTaskQueueItem queueItem = _throttledQueue.peek();
			if (queueItem.startTimeNs == -1) {
				break;
			}
			long deltaSinceLastOperation = System.nanoTime() - queueItem.startTimeNs;
			if (deltaSinceLastOperation <= _taskType.getThrottleDurationNs()) {
				break;
			}
			DpsLog.v(DpsLogCategory.OPERATIONS, "Duration since last operation %d is greater than throttle duration "
					+ "%d. No longer preventing operation %s:\"%s\"", deltaSinceLastOperation,
					_taskType.getThrottleDurationNs(), _taskType, queueItem.builder.getStringForLogging());
			_throttledQueue.poll();
			_throttledObjects.remove(queueItem.key);
		}
	}

	public OperationTaskType getOperationTaskType() {
		return _taskType;
	}


	/**
	 * Copies and clears the retry list under the lock, then re-requests each item as a queued
	 * request outside the lock, so failures arriving meanwhile go to the emptied list rather than
	 * the one being iterated.
	 */
	void retryFailedOperationsIfNecessary() {
		if (_taskType.isRetryNonTerminalFailuresEnabled()) {
			LinkedList<OperationTaskQueueItem> failedRetryOperationQueue;
			synchronized (this) {
				DpsLog.d(DpsLogCategory.OPERATIONS, "Retrying %d operations of type %s",
						_failedRetryOperationQueue.size(), _taskType);
				failedRetryOperationQueue = new LinkedList<>(_failedRetryOperationQueue);
				_failedRetryOperationQueue.clear();
			}
			for (OperationTaskQueueItem queueItem : failedRetryOperationQueue) {
				requestOperation(queueItem.key, queueItem.builder, false);
			}
		}
	}
}

/*
 * Wraps one request, holding its key, the creator that builds its Operation and the handler run
 * when that Operation is removed; it creates the Operation lazily and orders items by start time.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.signal.Signal;

abstract class OperationTaskQueueItem implements Comparable<OperationTaskQueueItem>, Runnable {
	public final Object key;

	public final OperationCreator builder;

	public volatile long startTimeNs = -1L;

	public final Signal.Handler<Operation> removedHandler;

	private Operation _operation = null;
	private boolean _operationCreated = false;

	public OperationTaskQueueItem(final Object key, OperationCreator builder,
								  final Signal.Handler<Operation> removedHandler) {
		this.key = key;
		this.builder = builder;
		this.removedHandler = removedHandler;
	}

	/**
	 * Creation happens at most once, under the item's lock. Only the first caller stamps the start
	 * time and notifies the owner, and for a null Operation it dispatches the handler with null
	 * straight away.
	 */
	public Operation getOperation() {
		synchronized (this) {
			if (_operationCreated) {
				return _operation;
			} else {
				_operation = builder.create();
			}
			_operationCreated = true;
		}
		startTimeNs = System.nanoTime();
		onStartTimeChanged();
		if(_operation == null) {
			removedHandler.onDispatch(null);
			return null;
		} else {
			_operation.getRemovedSignal().add(removedHandler);
		}
		return _operation;
	}

	abstract void onStartTimeChanged();

	@Override
	public void run() {
		Operation operation = getOperation();
		if (operation != null) {
			operation.run();
		}
	}

	@Override
	public int compareTo(OperationTaskQueueItem another) {
		if (another == null) {
			return 1;
		}
		if (this.startTimeNs == another.startTimeNs) {
			return 0;
		}
		// Unstarted items (-1) sort after started ones; otherwise the earlier start comes first,
		// so a start of 5 sorts before 9.
		if (this.startTimeNs == -1) {
			return 1;
		}
		if (another.startTimeNs == -1){
			return -1;
		}
		return this.startTimeNs >= another.startTimeNs ?
				1 : -1;
	}
}

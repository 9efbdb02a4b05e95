/*
 * Runs steps in sequence on one worker: doWork asks each item whether to run, has it submit its
 * operation, publishes that operation as the current child, waits for it, then clears it. Only the
 * current child receives forwarded pause, resume and cancel, and its progress is relayed as the
 * list's own. After the last step, and only if not cancelled, the work-done signal fires before
 * completion.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

/**
 * Runs its items' operations one after another. A failed item ends the list unless the item says
 * its failure is not terminal. Pause, resume and cancel are passed to the running item, and the
 * list reports the running item's progress.
 */
public abstract class OperationList extends Operation<OperationProgress> {

	/**
	 * One step of the list.
	 */
	public abstract static class OperationListItem {

		/**
		 * @return false to skip this step.
		 */
		public abstract boolean needsToPerformOperation();

		/**
		 * Creates the step's operation and starts it (with start() or resume()).
		 *
		 * @return the running operation, or null if there is nothing to wait for.
		 */
		public abstract Operation<OperationProgress> submitOperation() throws Exception;

		/**
		 * Called when the step's operation failed.
		 */
		public void onFailure(Operation op) throws Exception {
		}

		/**
		 * @return true if a failure of this step ends the list.
		 */
		public boolean isFailureTerminal() {
			return true;
		}
	}

	/**
	 * Kept while the list runs, so the items and the handlers they hold stay reachable.
	 */
	private OperationListItem[] _items;

	/**
	 * Guards only _currentOperation and is never held while calling into a child.
	 */
	private final Object _childLock = new Object();
	private Operation<OperationProgress> _currentOperation = null;

	private SignalFactory.SignalImpl<Operation<OperationProgress>> _workDoneSignal;

	/**
	 * Passes the running item's progress on as the list's progress.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _childProgressHandler =
			new Signal.Handler<Operation<OperationProgress>>() {
				@Override
				public void onDispatch(Operation<OperationProgress> operation) {
					// Runs on the child's thread each time the child reports progress.
					updateProgress(operation.getProgress());
				}
			};

	public OperationList() {
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		_workDoneSignal = _operationSignalFactory.createSignal();
	}

	protected abstract OperationListItem[] getItems();

	/**
	 * Dispatched with the list when all its items are done, before the list completes.
	 */
	public Signal<Operation<OperationProgress>> getWorkDoneSignal() {
		return _workDoneSignal;
	}

	@Override
	protected void doWork() throws Throwable {
		_items = getItems();
		for (OperationListItem item : _items) {
			checkForInterruption();
			if (!item.needsToPerformOperation()) {
				continue;
			}

			// An exception here ends doWork, and execute marks the list FAILED.
			Operation<OperationProgress> operation = item.submitOperation();
			if (operation == null) {
				continue;
			}

			// Published before waiting so cancel, pause and resume on the list reach this child.
			setCurrentOperation(operation);
			try {
				operation.waitForCompletion();
			} finally {
				// Cleared even when waiting throws, so the progress handler is detached from the
				// finished child.
				setCurrentOperation(null);
			}

			// A cancelled step is CANCELLED, not FAILED, and falls through to the next
			// checkForInterruption, which throws if the list itself was cancelled.
			if (operation.getState() == OperationState.FAILED) {
				DpsLog.d(DpsLogCategory.OPERATIONS, "%s: step %s failed", this, operation);
				item.onFailure(operation);
				if (item.isFailureTerminal()) {
					// The step's cause becomes the list's; returning skips the work-done signal.
					setState(OperationState.FAILED, operation.getThrowable());
					return;
				}
			}
		}
		// A cancel that arrived during the last step stops here, so work-done is not signalled for
		// a cancelled list.
		checkForInterruption();

		if (_workDoneSignal != null) {
			// Dispatched on the worker thread before execute completes the list.
			_workDoneSignal.dispatch(this);
		}
	}

	/**
	 * Makes the operation the running item: its progress becomes the list's, and a pause or cancel
	 * that reached the list meanwhile is passed on.
	 */
	private void setCurrentOperation(Operation<OperationProgress> operation) {
		Operation<OperationProgress> previous;
		synchronized (_childLock) {
			previous = _currentOperation;
			_currentOperation = operation;
		}
		if (previous != null && previous.getProgressSignal() != null) {
			previous.getProgressSignal().remove(_childProgressHandler);
		}
		if (operation != null) {
			if (operation.getProgressSignal() != null) {
				operation.getProgressSignal().add(_childProgressHandler);
			}
			// Shows the new step's progress at once instead of keeping the previous step's until
			// the child reports.
			if (operation.getProgress() != null) {
				updateProgress(operation.getProgress());
			}
			// Checked after publishing the child, so a list cancel or pause that found
			// _currentOperation still null is passed on here.
			OperationState state = getState();
			if (state == OperationState.CANCELLED) {
				operation.cancel();
			} else if (state == OperationState.PAUSED) {
				operation.pause();
			}
		}
	}

	private Operation<OperationProgress> getCurrentOperation() {
		synchronized (_childLock) {
			return _currentOperation;
		}
	}

	@Override
	public boolean cancel() {
		// Forwarded only when the list accepted the change; between steps the child is null, and
		// setCurrentOperation passes the state on later.
		if (super.cancel()) {
			Operation<OperationProgress> operation = getCurrentOperation();
			if (operation != null) {
				operation.cancel();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean pause() {
		if (super.pause()) {
			Operation<OperationProgress> operation = getCurrentOperation();
			if (operation != null) {
				operation.pause();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume() {
		// A never-started list is started by super.resume, and there is no child yet to resume.
		if (super.resume()) {
			Operation<OperationProgress> operation = getCurrentOperation();
			if (operation != null) {
				operation.resume();
			}
			return true;
		}
		return false;
	}
}

/*
 * Drives a unit of background work through its states: start, run or resume marks it started once
 * and registers it with its owner, then execute runs doWork on an executor or the caller's thread
 * and always ends in complete. State, start, completion and owner fields share this object's
 * monitor, and every state change calls notifyAll, waking both workers paused in
 * checkForInterruption and callers in waitForCompletion. Signals are dispatched outside the
 * monitor. Subclasses set the cancel and pause flags, implement doWork, and call
 * checkForInterruption between steps so pause and cancel take effect.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

/**
 * A unit of background work with a life cycle (INITIALIZED, ACTIVE, PAUSED, then COMPLETED, FAILED
 * or CANCELLED), progress, an owner and signals for state, progress and removal.
 *
 * @param <T> the type of progress the operation reports
 */
public abstract class Operation<T> {

	/**
	 * Thrown when an operation that was already started is started again.
	 */
	public static class DoubleStartException extends Exception {
		private static final long serialVersionUID = 1L;

		public DoubleStartException(String message) {
			super(message);
		}
	}

	/**
	 * Shared by every operation, so ids are unique across subclasses; the first id handed out is
	 * 1.
	 */
	private static final AtomicLong _nextId = new AtomicLong(0);

	@Inject
	protected OperationManager _operationManager;

	/**
	 * Must be injected before postConstruct runs, since postConstruct reads it to create the three
	 * signals.
	 */
	@Inject
	SignalFactory _operationSignalFactory;

	/**
	 * The executor used by start() and by resume() on an operation that has not been started.
	 */
	@Inject
	BackgroundExecutor _defaultExecutor;

	/**
	 * Subclasses set these to true in their constructors; while false, cancel() and pause() return
	 * false without touching the state.
	 */
	protected boolean _isCancelable = false;
	protected boolean _isPausable = false;

	/**
	 * Null until the first call to updateProgress.
	 */
	protected volatile T _progress = null;

	/**
	 * The key the owner checks before accepting model changes from this operation.
	 */
	protected final ModificationKey _key = new ModificationKey();

	private final boolean _isStateChanging;
	private final String _uniqueId;

	/**
	 * The state fields below are guarded by this operation's monitor, which waiters wait on. Waiting
	 * releases the monitor, so a subclass may call checkForInterruption while holding it.
	 */
	private OperationState _state = OperationState.INITIALIZED;
	/**
	 * Only setState writes it, and only with a non-null cause, so once set it is kept.
	 */
	private Throwable _throwable = null;
	/**
	 * Set once by markStarted and never cleared, even when the start is refused because of an
	 * earlier cancel.
	 */
	private boolean _started = false;
	private boolean _completed = false;
	/**
	 * Set once completion has been signalled; releases waitForCompletion.
	 */
	private boolean _finished = false;
	private OperationOwner _owner = null;
	private boolean _registered = false;

	/**
	 * Null until postConstruct; every dispatch below checks for null, so an operation used before
	 * that simply sends no signals.
	 */
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

	protected Operation(boolean isStateChanging) {
		_isStateChanging = isStateChanging;
		// For example the third operation created gives "pkg.MyOp#3"; toString shows only the part
		// after the last '#'.
		_uniqueId = getClass().getName() + "#" + _nextId.incrementAndGet();
	}

	/**
	 * Creates the signals; called once the operation has been injected.
	 */
	public void postConstruct() {
		_stateChangeSignal = _operationSignalFactory.createSignal();
		_progressSignal = _operationSignalFactory.createSignal();
		_removedSignal = _operationSignalFactory.createSignal();
	}

	/**
	 * Sets the owner; it is registered with the owner when the operation starts.
	 */
	public void setOwner(OperationOwner owner) {
		setOwner(owner, false);
	}

	/**
	 * Sets the owner. With registerNow true the operation is registered with the owner at once, so
	 * the owner knows it (and, for a state-changing operation, accepts its key) before it starts.
	 */
	public void setOwner(OperationOwner owner, boolean registerNow) {
		// Only the assignment is locked; registerWithOwner calls into the owner after the monitor
		// is released.
		synchronized (this) {
			_owner = owner;
		}
		if (registerNow) {
			registerWithOwner();
		}
	}

	/**
	 * Runs the operation on the default executor.
	 */
	public void start() throws DoubleStartException {
		start(_defaultExecutor);
	}

	/**
	 * Runs the operation on the given executor.
	 */
	public void start(Executor executor) throws DoubleStartException {
		// False means the operation was cancelled before starting; cancel() has already completed
		// it, so nothing is submitted.
		if (!markStarted()) {
			return;
		}
		// Registering before the work is submitted means the owner learns of the operation before
		// it can complete; once completed, registerWithOwner skips, and the owner would never see
		// it.
		registerWithOwner();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	/**
	 * Runs the operation synchronously on the calling thread. Does nothing if the operation was
	 * already started.
	 */
	public void run() {
		try {
			if (!markStarted()) {
				return;
			}
		} catch (DoubleStartException e) {
			DpsLog.v(DpsLogCategory.OPERATIONS, "Not running operation %s again, it was already started", this);
			return;
		}
		registerWithOwner();
		execute();
	}

	/**
	 * @return true if the operation should be run now, false if it was cancelled before starting.
	 */
	private boolean markStarted() throws DoubleStartException {
		synchronized (this) {
			if (_started) {
				throw new DoubleStartException("Operation already started: " + this);
			}
			_started = true;
			// _started is set even when this returns false, so a cancelled operation can never be
			// started later.
			return _state != OperationState.CANCELLED;
		}
	}

	private void registerWithOwner() {
		OperationOwner owner;
		synchronized (this) {
			if (_owner == null || _registered || _completed) {
				return;
			}
			_registered = true;
			owner = _owner;
		}
		owner.registerOperation(this);
	}

	/**
	 * The worker: runs doWork and then triggerCompletion.
	 */
	private void execute() {
		final Thread thread = Thread.currentThread();
		final String threadName = thread.getName();
		boolean runWork;
		synchronized (this) {
			// A cancel that arrives after start but before the executor runs this skips doWork;
			// cancel() does not complete a started operation, so complete() below still has to
			// run.
			runWork = _state != OperationState.CANCELLED;
		}
		if (runWork) {
			// Has no effect if pause() already moved a started operation to PAUSED; doWork then
			// runs and blocks at its first checkForInterruption.
			setStateIf(OperationState.INITIALIZED, OperationState.ACTIVE);
			try {
				thread.setName(threadName + ": " + getThreadDescription());
				doWork();
			} catch (Throwable t) {
				// checkForInterruption throws CancellationException after a cancel; any throwable
				// caught while the state is CANCELLED is logged quietly instead of making the
				// operation FAILED.
				boolean cancelled;
				synchronized (this) {
					cancelled = _state == OperationState.CANCELLED;
				}
				if (cancelled) {
					DpsLog.v(DpsLogCategory.OPERATIONS, "Operation was cancelled: %s", this);
				} else {
					DpsLog.w(DpsLogCategory.OPERATIONS, t, "Operation failed: %s", this);
					setState(OperationState.FAILED, t);
				}
			} finally {
				thread.setName(threadName);
			}
		}

		// Runs on every path, including a skipped or failed doWork, so waiters are always
		// released.
		complete();
	}

	/**
	 * The work of the operation, run on the worker thread.
	 */
	protected abstract void doWork() throws Throwable;

	/**
	 * Fixes the final state (an operation still ACTIVE or PAUSED has COMPLETED), tells the owner
	 * and dispatches the removed signal. The waiters wake once it has returned.
	 */
	protected void triggerCompletion() throws OperationException {
		// Only non-final states become COMPLETED; FAILED and CANCELLED are kept, and an
		// INITIALIZED state is left as it is.
		setStateIf(OperationState.ACTIVE, OperationState.COMPLETED);
		setStateIf(OperationState.PAUSED, OperationState.COMPLETED);

		OperationOwner owner;
		synchronized (this) {
			// Repeat calls return here, so operationComplete and the removed signal go out at most
			// once.
			if (_completed) {
				return;
			}
			_completed = true;
			owner = _registered ? _owner : null;
		}

		if (owner != null) {
			owner.operationComplete(this);
		}
		if (_removedSignal != null) {
			_removedSignal.dispatch(this);
		}
	}

	/**
	 * Runs triggerCompletion, including what subclasses do after it, then wakes the waiters.
	 */
	private void complete() {
		// Overrides of triggerCompletion may throw; these are logged, and the finally block still
		// sets _finished, so waitForCompletion is released.
		try {
			triggerCompletion();
		} catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Completion failed for operation %s", this);
		} catch (RuntimeException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e, "Completion failed for operation %s", this);
		} finally {
			synchronized (this) {
				_finished = true;
				notifyAll();
			}
		}
	}

	/**
	 * Cancels the operation. An operation that has not started yet is completed at once.
	 *
	 * @return false if the operation is not cancelable or already done.
	 */
	public boolean cancel() {
		if (!_isCancelable) {
			return false;
		}
		boolean started;
		synchronized (this) {
			if (isDoneLocked()) {
				return false;
			}
			// Decides who completes the operation: the worker if it had started, this call if not.
			started = _started;
		}
		// Its notifyAll wakes a worker paused in checkForInterruption, which then throws
		// CancellationException.
		setState(OperationState.CANCELLED, null);
		if (!started) {
			complete();
		}
		return true;
	}

	/**
	 * Pauses a running operation; the work stops at its next checkForInterruption.
	 *
	 * @return false if the operation is not pausable or not running.
	 */
	public boolean pause() {
		if (!_isPausable) {
			return false;
		}
		synchronized (this) {
			// Started but not yet ACTIVE counts, so a pause can land before the worker begins.
			boolean canPause = _state == OperationState.ACTIVE
					|| (_state == OperationState.INITIALIZED && _started);
			if (!canPause) {
				return false;
			}
			_state = OperationState.PAUSED;
			notifyAll();
		}
		dispatchStateChange();
		return true;
	}

	/**
	 * Resumes a paused operation, or starts one that has not been started.
	 *
	 * @return true if the operation was resumed or started.
	 */
	public boolean resume() {
		boolean start;
		synchronized (this) {
			// Only a never-started INITIALIZED operation is started here, on the default executor;
			// an unstarted cancelled one is CANCELLED and falls through to the PAUSED check, which
			// returns false.
			start = !_started && _state == OperationState.INITIALIZED;
		}
		if (start) {
			try {
				start();
				return true;
			} catch (DoubleStartException e) {
				// started by another thread meanwhile
				return false;
			}
		}
		return setStateIf(OperationState.PAUSED, OperationState.ACTIVE);
	}

	/**
	 * Blocks until the operation is done, also while it is paused.
	 *
	 * @throws OperationException if the operation was never started.
	 */
	public void waitForCompletion() throws InterruptedException, OperationException {
		synchronized (this) {
			while (!_finished) {
				// Checked on every wake-up; an operation cancelled before it started has already
				// set _finished, so the loop ends without reaching this throw.
				if (!_started && _state == OperationState.INITIALIZED) {
					throw new OperationException(ViewerExceptionCode.UNKNOWN_ERROR,
							"Waiting for an operation that was not started: " + this);
				}
				wait();
			}
		}
	}

	/**
	 * Throws if the operation was cancelled, and blocks while it is paused.
	 */
	protected void checkForInterruption() throws InterruptedException {
		synchronized (this) {
			// A loop rather than a single wait, so spurious wake-ups and state changes other than
			// resume or cancel keep the worker blocked.
			while (_state == OperationState.PAUSED) {
				wait();
			}
			if (_state == OperationState.CANCELLED) {
				throw new CancellationException("Operation cancelled: " + this);
			}
		}
	}

	/**
	 * Stores the progress and dispatches the progress signal.
	 */
	protected void updateProgress(T progress) {
		// Written without the monitor; the field is volatile, so other threads see the latest
		// value. Handlers run on the thread that reports progress.
		_progress = progress;
		if (_progressSignal != null) {
			_progressSignal.dispatch(this);
		}
	}

	/**
	 * Sets the state (and, for FAILED, the cause) and dispatches the state-change signal. A final
	 * state is never left.
	 */
	protected void setState(OperationState state, Throwable throwable) {
		synchronized (this) {
			// Setting the current state again sends no signal, and a final state is never
			// replaced, so the first FAILED cause wins.
			if (_state == state || isDoneLocked()) {
				return;
			}
			_state = state;
			if (throwable != null) {
				_throwable = throwable;
			}
			notifyAll();
		}
		dispatchStateChange();
	}

	/**
	 * Moves from the expected state to the new one.
	 *
	 * @return false if the state was not the expected one.
	 */
	private boolean setStateIf(OperationState expected, OperationState state) {
		synchronized (this) {
			// Callers only pass non-final expected states, so this method cannot leave COMPLETED,
			// FAILED or CANCELLED either.
			if (_state != expected || _state == state) {
				return false;
			}
			_state = state;
			notifyAll();
		}
		dispatchStateChange();
		return true;
	}

	private void dispatchStateChange() {
		if (_stateChangeSignal != null) {
			_stateChangeSignal.dispatch(this);
		}
	}

	private boolean isDoneLocked() {
		return _state == OperationState.COMPLETED || _state == OperationState.FAILED
				|| _state == OperationState.CANCELLED;
	}

	/**
	 * A label for the worker thread.
	 */
	protected String getThreadDescription() {
		return getClass().getSimpleName();
	}

	public OperationState getState() {
		synchronized (this) {
			return _state;
		}
	}

	public T getProgress() {
		return _progress;
	}

	public Throwable getThrowable() {
		synchronized (this) {
			return _throwable;
		}
	}

	public boolean isDone() {
		synchronized (this) {
			return isDoneLocked();
		}
	}

	/**
	 * @return true while the operation is running (not paused).
	 */
	public boolean isActive() {
		return getState() == OperationState.ACTIVE;
	}

	public boolean isStateChanging() {
		return _isStateChanging;
	}

	/**
	 * These three return null if postConstruct has not run.
	 */
	public Signal<Operation<T>> getStateChangeSignal() {
		return _stateChangeSignal;
	}

	public Signal<Operation<T>> getProgressSignal() {
		return _progressSignal;
	}

	public Signal<Operation<T>> getRemovedSignal() {
		return _removedSignal;
	}

	/**
	 * The key of this operation in its owner's map of current operations.
	 */
	String getUniqueId() {
		return _uniqueId;
	}

	@Override
	public String toString() {
		// For example "[MyOp 3 ACTIVE]"; getState takes the monitor.
		return "[" + getClass().getSimpleName() + " " + _uniqueId.substring(_uniqueId.lastIndexOf('#') + 1)
				+ " " + getState() + "]";
	}
}

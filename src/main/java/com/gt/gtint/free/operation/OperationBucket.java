/*
 * Fans work out to parallel parts: doWork asks each item whether to run, records the operations
 * the items start, then waits for every one and picks the success or failure callback. Pause,
 * resume and cancel on the bucket are forwarded to recorded parts, and addOperation forwards any
 * state the bucket reached before a part was recorded. The shared listener folds the parts'
 * per-file byte counts into one aggregate progress.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs its items' operations in parallel and completes when all of them are done; it fails with
 * the first failure. Pause, resume and cancel are passed to all running items. File progress from
 * the items is added into a FileListDownloadProgress.
 */
public abstract class OperationBucket extends Operation<OperationProgress> {

	/**
	 * One parallel part of the bucket.
	 */
	public abstract static class OperationBucketItem {

		/**
		 * @return false to skip this part.
		 */
		public abstract boolean needsToPerformOperation();

		/**
		 * Creates and starts the part's operation.
		 *
		 * @param listener receives the file progress of download operations
		 * @return the running operation, or null if there is nothing to wait for.
		 */
		public abstract Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener)
				throws Exception;
	}

	/**
	 * Kept while the bucket runs, so the items and the handlers they hold stay reachable.
	 */
	private OperationBucketItem[] _items;

	/**
	 * Guarded by its own monitor; getOperations returns a copy so the forwarding and waiting loops
	 * run without holding it.
	 */
	private final List<Operation> _operations = new ArrayList<>();

	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener =
			new FileListDownloadOperation.DownloadTaskProgressListener() {
				@Override
				public void onTaskProgressChanged(Operation<OperationProgress> operation, File file,
												  long bytesDownloaded) {
					// Locks the listener object itself, the same monitor doWork takes for
					// _hasInitialProgress, so reports from several parts' threads are applied one
					// at a time.
					synchronized (this) {
						if (!_hasInitialProgress) {
							// Without an initial progress the total grows as parts report, and the
							// file's bytes are remembered so a rebuilt progress keeps them.
							addPartTotal(operation);
							_partFileBytes.put(file, bytesDownloaded);
						}
						// _progress stays null until a part with progress reports when no initial
						// progress was given; meanwhile the bytes are only remembered in
						// _partFileBytes.
						if (_progress instanceof FileListDownloadProgress) {
							((FileListDownloadProgress) _progress).setBytesDownloaded(file, bytesDownloaded);
							updateProgress(_progress);
						}
					}
				}
			};

	/**
	 * Without an initial progress, the bucket's total is the sum of the totals of the parts that report file
	 * progress; these hold the parts seen and the bytes of each file. Guarded by _progressListener.
	 */
	private boolean _hasInitialProgress = false;
	private final Map<Operation<OperationProgress>, Long> _partTotals = new HashMap<>();
	private final Map<File, Long> _partFileBytes = new HashMap<>();

	public OperationBucket() {
		super(false);
		_isCancelable = true;
		_isPausable = true;
	}

	protected abstract OperationBucketItem[] getItems();

	protected abstract void onOperationSuccess();

	protected abstract void onOperationFailure();

	/**
	 * @return the progress to start from, or null for none.
	 */
	protected abstract FileListDownloadProgress getInitialDownloadProgress();

	@Override
	protected void doWork() throws Throwable {
		FileListDownloadProgress initialProgress = getInitialDownloadProgress();
		if (initialProgress != null) {
			synchronized (_progressListener) {
				_hasInitialProgress = true;
			}
			updateProgress(initialProgress);
		}

		_items = getItems();
		Throwable submitFailure = null;
		// A pause here holds back further submissions, and a cancel throws out of doWork while
		// cancel() stops the parts already recorded.
		for (OperationBucketItem item : _items) {
			checkForInterruption();
			try {
				if (!item.needsToPerformOperation()) {
					continue;
				}
				Operation operation = item.submitOperation(_progressListener);
				if (operation != null) {
					addOperation(operation);
				}
			} catch (Exception e) {
				// One failing item stops further submissions; parts already started are cancelled
				// in the loop below.
				submitFailure = e;
				break;
			}
		}

		Throwable failure = submitFailure;
		boolean failed = submitFailure != null;
		for (Operation operation : getOperations()) {
			if (failed) {
				operation.cancel();
			}
			// Every part is waited for even after one fails, and only the first failure's cause is
			// kept. A part that was never started makes this throw, which ends doWork and fails
			// the bucket.
			operation.waitForCompletion();
			if (operation.getState() == OperationState.FAILED && !failed) {
				failed = true;
				failure = operation.getThrowable();
				DpsLog.d(DpsLogCategory.OPERATIONS, "%s: part %s failed", this, operation);
			}
		}

		if (getState() == OperationState.CANCELLED) {
			return;
		}

		if (failed) {
			onOperationFailure();
			setState(OperationState.FAILED, failure);
		} else {
			onOperationSuccess();
		}
	}

	/**
	 * Counts a part's total the first time it reports, and restarts the bucket's progress with the new total and
	 * the bytes of the files so far.
	 */
	private void addPartTotal(Operation<OperationProgress> operation) {
		// Example: part A reports with a max of 100, later part B with 50; the total goes 100 then
		// 150, and each rebuild carries over the bytes of every file seen so far.
		OperationProgress partProgress = operation.getProgress();
		if (partProgress == null || _partTotals.containsKey(operation)) {
			return;
		}
		_partTotals.put(operation, partProgress.getMaxProgress());
		long total = 0;
		for (Long partTotal : _partTotals.values()) {
			total += partTotal;
		}
		FileListDownloadProgress progress = new FileListDownloadProgress(total);
		for (Map.Entry<File, Long> fileBytes : _partFileBytes.entrySet()) {
			progress.setBytesDownloaded(fileBytes.getKey(), fileBytes.getValue());
		}
		_progress = progress;
	}

	/**
	 * Adds a running part; a pause or cancel that reached the bucket meanwhile is passed on.
	 */
	private void addOperation(Operation operation) {
		synchronized (_operations) {
			_operations.add(operation);
		}
		// Checked after the part is recorded, so a cancel or pause whose forwarding loop ran
		// before this point still reaches the part; a second cancel just returns false.
		OperationState state = getState();
		if (state == OperationState.CANCELLED) {
			operation.cancel();
		} else if (state == OperationState.PAUSED) {
			operation.pause();
		}
	}

	private List<Operation> getOperations() {
		synchronized (_operations) {
			return new ArrayList<>(_operations);
		}
	}

	@Override
	public boolean cancel() {
		// The bucket's own state changes first; parts are told only when the bucket accepted the
		// change.
		if (super.cancel()) {
			for (Operation operation : getOperations()) {
				operation.cancel();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean pause() {
		if (super.pause()) {
			for (Operation operation : getOperations()) {
				operation.pause();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume() {
		// Resuming a never-started bucket starts it; it has no parts yet, so the loop does
		// nothing.
		if (super.resume()) {
			for (Operation operation : getOperations()) {
				operation.resume();
			}
			return true;
		}
		return false;
	}
}

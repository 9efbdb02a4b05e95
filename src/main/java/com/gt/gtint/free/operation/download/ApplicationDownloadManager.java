/*
 * Keeps a stack of fragment-level entity download managers so that only the top one downloads:
 * pushing a manager pauses the previous top with this object as blocker, and popping the top
 * resumes the one below. A handler subscribed only to the top manager's has-downloads signal
 * mirrors its state into a caching-window flag. While that flag is true, low-priority operations
 * are blocked and pinned downloads are paused. Separately, a set of views registered as pending
 * Glide loads blocks low-priority operations while it is non-empty. Stack changes must be made on
 * the main thread.
 */
package com.gt.gtint.free.operation.download;

import android.view.View;

import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.CalledFromWrongThreadException;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationDownloadManager {

	/**
	 * The top entry is the only manager left unblocked by this class and the only one whose signal
	 * is observed.
	 */
	private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<>();
	private final PinManager _pinManager;
	private final OperationManager _operationManager;
	private final ThreadUtils _threadUtils;
	private boolean _cachingWindowHasPendingDownloads = false;
	private final Set<View> _pendingGlideViews = new HashSet<>();

	@Inject
	public ApplicationDownloadManager(ThreadUtils threadUtils, PinManager pinManager, OperationManager operationManager) {
		_threadUtils = threadUtils;
		_pinManager = pinManager;
		_operationManager = operationManager;
	}


	public void addFragmentDownloadManager(AbstractEntityDownloadManager newEntityDownloadManager) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
		}

		if (!_fragmentDownloadManagers.empty()) {
			AbstractEntityDownloadManager currentEntityDownloadManager = _fragmentDownloadManagers.peek();
			DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", currentEntityDownloadManager.getEntity().getId());
			// The previous top is paused and unsubscribed, so only the new top drives the
			// caching-window flag.
			currentEntityDownloadManager.addDownloadBlocker(this, true);
			currentEntityDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
		}

		DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", newEntityDownloadManager.getEntity().getId());
		_fragmentDownloadManagers.push(newEntityDownloadManager);
		newEntityDownloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
		// Adding a handler does not replay the current value, so the new top's state is pushed by
		// hand to bring the flag in line at once.
		_cachingWindowHasDownloadsHandler.onDispatch(newEntityDownloadManager.hasPendingDownloads());
	}

	public void removeFragmentDownloadManager(AbstractEntityDownloadManager entityDownloadManager) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
		}
		if (_fragmentDownloadManagers.empty()) {
			DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
		} else if (_fragmentDownloadManagers.peek() == entityDownloadManager) {
			_fragmentDownloadManagers.pop();
			entityDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
			DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", entityDownloadManager.getEntity().getId());
			if (!_fragmentDownloadManagers.empty()) {
				AbstractEntityDownloadManager newManager = _fragmentDownloadManagers.peek();
				newManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
				// The handler is reattached and the flag synced to the new top before its blocker
				// is lifted.
				_cachingWindowHasDownloadsHandler.onDispatch(newManager.hasPendingDownloads());

				DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", newManager.getEntity().getId());
				newManager.removeDownloadBlocker(this);
			} else {
				// With the stack empty nothing can report downloads, so the flag is cleared, which
				// lifts the low-priority blocker and resumes pinned downloads.
				_cachingWindowHasDownloadsHandler.onDispatch(false);
			}
		} else {
			// A manager below the top was never subscribed here, so removing it leaves the signal
			// subscription and the caching-window flag unchanged.
			if (_fragmentDownloadManagers.remove(entityDownloadManager)) {
				DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
			} else {
				DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
			}
		}
	}

	private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>() {

		@Override
		public void onDispatch(Boolean hasPendingDownloads) {
			// Locks on the handler object itself, so flag flips from signal dispatches and from
			// stack changes do not interleave.
			synchronized (this) {
				if (_cachingWindowHasPendingDownloads != hasPendingDownloads) {
					_cachingWindowHasPendingDownloads = hasPendingDownloads;
					DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
					if (_cachingWindowHasPendingDownloads) {
						// The handler serves as the blocker key for both registering and
						// unregistering, so the two calls pair up.
						_operationManager.registerBlockerOnLowPriorityOperations(_cachingWindowHasDownloadsHandler);
						_pinManager.pauseDownloads();
					} else {
						_operationManager.unregisterBlockerOnLowPriorityOperations(_cachingWindowHasDownloadsHandler);
						_pinManager.resumeDownloads();
					}
				}
			}
		}
	};

	public void registerPendingGlideView(View glideView) {
		synchronized (_pendingGlideViews) {
			// Only the first view registers a blocker, and the set ignores duplicates. Example:
			// registering A and then B makes one registration; unregistering A keeps it, and
			// unregistering B removes it. The manager itself is the key, distinct from the
			// handler's.
			if (_pendingGlideViews.add(glideView) && _pendingGlideViews.size() == 1) {
				_operationManager.registerBlockerOnLowPriorityOperations(this);
			}
		}
	}

	public void unregisterPendingGlideView(View glideView) {
		synchronized (_pendingGlideViews) {
			if (_pendingGlideViews.remove(glideView) && _pendingGlideViews.isEmpty()) {
				_operationManager.unregisterBlockerOnLowPriorityOperations(this);
			}
		}
	}
}

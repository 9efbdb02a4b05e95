/*
 * Builds the lifecycle delegates for web content: HtmlLifecycleDelegate for HTML articles and
 * cards, and WebOverlayLifecycleDelegate for web overlays. Both share WebViewLifecycleHelper,
 * which posts load, unload, appear and disappear to the UI thread. Each override that leaves the
 * in-view state calls leaveInView before super, so the disappear event is sent while the old state
 * is still IN_VIEW. Appear is sent either on entering view when the page has already loaded, or
 * from onPageFinished when the page completes while in view.
 */
package com.gt.gtint.free.content.delegates;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.content.overlays.OverlayLifecycleDelegate;
import com.gt.gtint.free.content.overlays.web.WebOverlayView;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.webview.DpsAbstractWebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the lifecycle delegates of the web views: HTML articles and cards, and web overlays.
 */
@Singleton
public class ContentLifecycleDelegateFactory {

	@Inject
	public ContentLifecycleDelegateFactory() {
	}

	/**
	 * The page is loaded once the view comes near or into view, appears while in view and is
	 * unloaded when it leaves the window.
	 */
	public IContentLifecycle createHtmlAssetLifecycleDelegate(DpsAbstractWebView view, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils) {
		return new HtmlLifecycleDelegate(view, contentType, signalFactory, threadUtils);
	}

	/**
	 * The page is loaded on auto start (or when the user taps the hidden overlay) and unloaded when
	 * the overlay leaves the window.
	 */
	public IContentLifecycle createWebOverlayLifecycleDelegate(WebOverlayView view, boolean autoStart, int autoStartDelay, CollectionContext context, BackgroundExecutor executor, SignalFactory signalFactory, ThreadUtils threadUtils) {
		return new WebOverlayLifecycleDelegate(view, autoStart, autoStartDelay, context, executor, signalFactory, threadUtils);
	}

	/**
	 * Shared appear/disappear logic of both web delegates.
	 */
	private static final class WebViewLifecycleHelper {
		private final DpsAbstractWebView _view;
		private final ThreadUtils _threadUtils;

		WebViewLifecycleHelper(DpsAbstractWebView view, ThreadUtils threadUtils) {
			_view = view;
			_threadUtils = threadUtils;
		}

		void load() {
			// Lifecycle callbacks can arrive on any thread, so every web view call is posted to
			// the UI thread.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_view.loadContent();
				}
			});
		}

		void unload() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_view.unloadContent();
				}
			});
		}

		/**
		 * @param pageFinished true when called from onPageFinished, before the view records that
		 *                     its load has completed
		 */
		void appear(final boolean pageFinished) {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// pageFinished stands in for hasLoadCompleted, which is not yet true inside
					// onPageFinished; without it the first appear after a load would be dropped.
					if (_view.getView() != null && (pageFinished || _view.hasLoadCompleted())) {
						_view.dispatchOnAppear();
					}
				}
			});
		}

		void disappear() {
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_view.getView() != null) {
						_view.dispatchOnDisappear();
					}
				}
			});
		}
	}

	static final class HtmlLifecycleDelegate extends ContentLifecycleDelegate implements IHtmlLifecycle {
		private final WebViewLifecycleHelper _helper;

		HtmlLifecycleDelegate(DpsAbstractWebView view, LoadPriority.ContentType contentType, SignalFactory signalFactory, ThreadUtils threadUtils) {
			super(view, contentType, signalFactory);
			_helper = new WebViewLifecycleHelper(view, threadUtils);
		}

		@Override
		public void onInView() {
			// super runs first so the state is IN_VIEW before loading and appearing.
			super.onInView();
			_helper.load();
			_helper.appear(false);
		}

		@Override
		public void onNear(int prioritySize, WindowLocation location) {
			// Must run before super: afterwards the state is no longer IN_VIEW and the disappear
			// event would be skipped.
			leaveInView();
			super.onNear(prioritySize, location);
			// Loading starts once the content is near, so it may already be finished when it comes
			// into view.
			_helper.load();
		}

		@Override
		public void onFar(int prioritySize, WindowLocation location) {
			leaveInView();
			super.onFar(prioritySize, location);
		}

		@Override
		public void onOutside() {
			leaveInView();
			super.onOutside();
		}

		@Override
		public void onExitInView() {
			leaveInView();
			super.onExitInView();
		}

		@Override
		public void onExitFar() {
			leaveInView();
			super.onExitFar();
			// Unloaded only after disappear has been posted, so the page sees it leave before its
			// content goes.
			_helper.unload();
		}

		@Override
		public void onPageFinished() {
			// A page finishing while not in view appears later, from onInView, when
			// hasLoadCompleted is already true.
			if (_state == LifecycleState.IN_VIEW) {
				_helper.appear(true);
			}
		}

		private void leaveInView() {
			if (_state == LifecycleState.IN_VIEW) {
				_helper.disappear();
			}
		}
	}

	/**
	 * Unlike the HTML delegate, this one never loads on near or in view; the page is loaded only
	 * through onAutoStart.
	 */
	static final class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate implements IHtmlLifecycle {
		private final WebViewLifecycleHelper _helper;

		WebOverlayLifecycleDelegate(WebOverlayView view, boolean autoStart, int autoStartDelay, CollectionContext context, BackgroundExecutor executor, SignalFactory signalFactory, ThreadUtils threadUtils) {
			super(view, autoStart, autoStartDelay, context, executor, signalFactory);
			_helper = new WebViewLifecycleHelper(view, threadUtils);
		}

		@Override
		public void onAutoStart() {
			_helper.load();
		}

		/**
		 * The web view stays hidden (its own visibility blocker) until its page is requested, which
		 * is what the auto start does, so only other blockers hold it back.
		 */
		@Override
		protected boolean canAutoStart() {
			// Locked on the blocker set so its size and contents are read together. Auto start is
			// allowed only in view and focused, with no blockers or with the overlay's own view as
			// the sole blocker.
			synchronized (_visibilityBlockers) {
				return _state == LifecycleState.IN_VIEW && _isFocused
						&& (_visibilityBlockers.isEmpty() || _visibilityBlockers.size() == 1 && _visibilityBlockers.contains(_content));
			}
		}

		@Override
		public void onInView() {
			super.onInView();
			// Before the auto start has loaded the page this sends nothing, and the appear comes
			// from onPageFinished instead.
			_helper.appear(false);
		}

		@Override
		public void onNear(int prioritySize, WindowLocation location) {
			leaveInView();
			super.onNear(prioritySize, location);
		}

		@Override
		public void onFar(int prioritySize, WindowLocation location) {
			leaveInView();
			super.onFar(prioritySize, location);
		}

		@Override
		public void onOutside() {
			leaveInView();
			super.onOutside();
		}

		@Override
		public void onExitInView() {
			leaveInView();
			super.onExitInView();
		}

		@Override
		public void onExitFar() {
			leaveInView();
			super.onExitFar();
			_helper.unload();
		}

		@Override
		public void onPageFinished() {
			if (_state == LifecycleState.IN_VIEW) {
				_helper.appear(true);
			}
		}

		private void leaveInView() {
			if (_state == LifecycleState.IN_VIEW) {
				_helper.disappear();
			}
		}
	}
}

/*
 * Bridges page JavaScript to native navigation by exposing a NavigationHandler whose listener
 * cancels gestures, toggles the HUD and sends navigation changes back to the page.
 */
package com.gt.gtint.free.webview;

import android.app.Activity;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Serves JavaScript calls to native methods for navigation.
 */
public class JupiterHtmlContract implements IHtmlContract {

	protected final NavigationHandler _navigationHandler;

	private final DpsSystemWebView _webView;
	@Inject protected ThreadUtils _threadUtils;
	protected final CollectionContext _context;

	/**
	 * @param webView The web view
	 */
	public JupiterHtmlContract(DpsSystemWebView webView, CollectionContext context) {
		_navigationHandler = new NavigationHandler();
		_webView = webView;
		_context = context;
		// Injection runs before the listener is set, so _threadUtils is filled before any listener
		// callback can use it.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		// Page scripts reach the handler's annotated methods through the global name
		// adobeDPSHTMLNative.
		_webView.addJavascriptInterface(_navigationHandler, "adobeDPSHTMLNative");
		_navigationHandler.setOnNavigationListener(new NavigationHandler.OnNavigationListener() {

			public void onRelinquishCurrentGesture() {
				_webView.cancelCurrentGestureForWebView();
			}

			public void onToggleNavigationUI() {
				// JavaScript bridge calls do not arrive on the UI thread, so activity work is
				// posted there.
				_threadUtils.runOnUiThread(new Runnable() {
					public void run() {
						Activity activity = _context.getActivity();
						// Any other activity, or none, leaves the call without effect.
						if (activity instanceof CollectionActivity) {
							((CollectionActivity) activity).toggleHud();
						}
					}
				});

			}

			@Override
			public void onViewerNavigationChange(final boolean isViewerNavigationEnabled) {
				// Call Gesture.navigationChangedSignal.dispatch
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For false this runs
						// adobeDPS.Gesture.navigationChangedSignal.dispatch(false); with no result
						// callback.
						_webView.evaluateJavascript(
								NavigationHandler.createNavigationChangedJavaScript(isViewerNavigationEnabled), null);
					}
				});
			}

		});
	}

	public boolean isViewerNavigationEnabled() {
		return _navigationHandler.isViewerNavigationEnabled();
	}

}

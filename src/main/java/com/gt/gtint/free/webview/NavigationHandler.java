package com.gt.gtint.free.webview;

import android.webkit.JavascriptInterface;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

/**
 * JavaScript interface that lets HTML content control viewer navigation.
 */
public class NavigationHandler {

	/**
	 * Navigation starts enabled until JavaScript calls setViewerNavigationEnabled(false).
	 */
	private boolean _isViewerNavigationEnabled = true;
	private OnNavigationListener _listener;
	
	private String _apiVersion;

	private String _apiRevision;

	public static interface OnNavigationListener {

		/**
		 * Toggles the navigation panel.
		 */
		void onToggleNavigationUI();

		/**
		 * Tells Gesture system JavaScript API to enable/disable.
		 */
		void onViewerNavigationChange(boolean isViewerNavigationEnabled);

		/**
		 * Tells the native side that the Gesture system is relinquishing the
		 * current gesture.
		 */
		void onRelinquishCurrentGesture();
	}
	
	/**
	 * The boolean prints as true or false, giving for example
	 * "adobeDPS.Gesture.navigationChangedSignal.dispatch(false);".
	 */
	public static String createNavigationChangedJavaScript(boolean newValue) {
		return "adobeDPS.Gesture.navigationChangedSignal.dispatch(" + newValue
				+ ");";
	}

	/**
	 * @return True for success.
	 */
	@JavascriptInterface
	public boolean toggleNavigationUI() {
		DpsLog.i(DpsLogCategory.WEBVIEW, "Received toggleNavigationUI()");
		if (_listener != null) {
			_listener.onToggleNavigationUI();
		}
		return true;
	}

	/**
	 * @return True for success.
	 */
	@JavascriptInterface
	public boolean setViewerNavigationEnabled(boolean navigable) {
		DpsLog.i(DpsLogCategory.WEBVIEW, "Received setViewerNavigationEnabled(" + navigable
				+ ") from JavaScript.");
		// Unlike the other entry points, this one calls the listener without a null check, so a
		// listener must be set before JavaScript can call it.
		_isViewerNavigationEnabled = navigable;
		// Turn it on/off.
		_listener.onViewerNavigationChange(_isViewerNavigationEnabled);
		return true;
	}

	/**
	 * @return True for success.
	 */
	@JavascriptInterface
	public boolean relinquishCurrentGesture() {
		DpsLog.i(DpsLogCategory.WEBVIEW, "Received relinquishCurrentGesture() from JavaScript.");
		if (_listener != null) {
			_listener.onRelinquishCurrentGesture();
		}
		return true;
	}

	/**
	 * @return True if viewer navigation is enabled.
	 */
	@JavascriptInterface
	public boolean isViewerNavigationEnabled() {
		// Read from the JavaScript thread while written there too, with no synchronization.
		return _isViewerNavigationEnabled;
	}

	/**
	 * Stores the API version and revision reported by JavaScript.
	 */
	@JavascriptInterface
	public boolean onSetApiVersion(String version, String revision) {
		// Both values are stored as given, including null.
		_apiVersion = version;
		_apiRevision = revision;
		return true;
	}

	/**
	 * Passing null silences the toggle and relinquish callbacks.
	 */
	public void setOnNavigationListener(OnNavigationListener onNavigationCallback) {
		_listener = onNavigationCallback;
	}

}

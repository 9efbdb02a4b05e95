// Stand-in for Apache Cordova's org.apache.cordova.CordovaPlugin (base class of the native plug-ins).
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of a native plug-in: created by the PluginManager for a config.xml feature, initialised with
 * the web view it serves, then handed each cordova.exec call for its service.
 */
public class CordovaPlugin {
	public CordovaWebView webView;
	public CordovaInterface cordova;

	/** Called by the PluginManager right after the plug-in is created. */
	public final void privateInitialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
		initialize(cordova, webView);
	}

	/** Override to set the plug-in up; the web view and interface are already assigned. */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	}

	/**
	 * Runs one call from the page (on the bridge thread, not the UI thread). Returns false for an
	 * unknown action; results go through the callbackContext.
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** Return true to stop the web view from loading the url itself. */
	public boolean onOverrideUrlLoading(String url) {
		return false;
	}

	/** The result of an activity started through CordovaInterface.startActivityForResult. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** The web view is being destroyed. */
	public void onDestroy() {
	}
}

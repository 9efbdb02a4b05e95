// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (the web view that hosts the plug-ins).
package org.apache.cordova;

import android.view.View;

import java.util.List;

/**
 * A web view with plug-ins: set up once with its host and config.xml plug-ins, loads pages, and
 * delivers plug-in results to the page.
 */
public interface CordovaWebView {
	void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

	boolean isInitialized();

	View getView();

	void loadUrl(String url);

	/** Sends a result to the page's callback for callbackId. */
	void sendPluginResult(PluginResult cr, String callbackId);

	/** Destroys the plug-ins and the underlying view. */
	void handleDestroy();

	PluginManager getPluginManager();

	CordovaWebViewEngine getEngine();
}

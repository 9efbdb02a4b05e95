// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewEngine (the view implementation behind a CordovaWebView).
package org.apache.cordova;

import android.view.View;

/**
 * The concrete web view behind a CordovaWebView: it exposes the bridge to the page and runs the
 * script that delivers results.
 */
public interface CordovaWebViewEngine {
	void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager, CordovaBridge bridge);

	View getView();

	void loadUrl(String url);

	/** Runs script in the page, on the UI thread. */
	void evaluateJavascript(String js);

	void destroy();
}

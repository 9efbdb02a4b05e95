// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewClient (the WebViewClient of the system engine).
package org.apache.cordova.engine;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Gives the plug-ins the first say on navigation, and renews the bridge secret when a new page
 * starts loading.
 */
public class SystemWebViewClient extends WebViewClient {
	protected final SystemWebViewEngine parentEngine;

	public SystemWebViewClient(SystemWebViewEngine parentEngine) {
		this.parentEngine = parentEngine;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return parentEngine.pluginManager != null && parentEngine.pluginManager.onOverrideUrlLoading(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The new page must ask for its own secret.
		if (parentEngine.bridge != null) {
			// Cordova also reports the page start to the plug-ins; here only the bridge is reset.
			parentEngine.bridge.reset();
		}
	}
}

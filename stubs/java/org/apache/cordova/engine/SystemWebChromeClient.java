// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebChromeClient (the WebChromeClient of the system engine).
package org.apache.cordova.engine;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Answers cordova.js's bridge handshake: prompt('', 'gap_init:') gets the bridge secret when it
 * comes from the page's own origin (or a local file), an empty answer otherwise.
 */
public class SystemWebChromeClient extends WebChromeClient {
	protected final SystemWebViewEngine parentEngine;

	public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
		this.parentEngine = parentEngine;
	}

	@Override
	public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, JsPromptResult result) {
		// Only gap_init: is answered here; Apache Cordova's client also serves gap:, gap_poll: and
		// gap_bridge_mode: prompts through the bridge.
		if (defaultValue != null && defaultValue.startsWith("gap_init:")) {
			if (parentEngine.bridge != null && isPageOrigin(view.getUrl(), origin)) {
				result.confirm(Integer.toString(parentEngine.bridge.generateBridgeSecret()));
			} else {
				result.confirm("");
			}
			return true;
		}
		return super.onJsPrompt(view, origin, message, defaultValue, result);
	}

	private static boolean isPageOrigin(String pageUrl, String origin) {
		if (origin == null) {
			return false;
		}
		Uri o = Uri.parse(origin);
		if ("file".equals(o.getScheme())) {
			return true;
		}
		if (pageUrl == null) {
			return false;
		}
		Uri p = Uri.parse(pageUrl);
		return o.getScheme() != null && o.getScheme().equals(p.getScheme())
				&& o.getHost() != null && o.getHost().equals(p.getHost()) && o.getPort() == p.getPort();
	}
}

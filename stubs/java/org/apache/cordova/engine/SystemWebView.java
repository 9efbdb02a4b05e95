// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebView (the android.webkit.WebView of the system engine).
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView driven by SystemWebViewEngine. Clients set before the engine starts (by a subclass)
 * are kept; otherwise the engine installs the plain Cordova ones.
 */
public class SystemWebView extends WebView {
	private WebViewClient _viewClient;
	private WebChromeClient _chromeClient;

	/**
	 * Cordova's class also has a (Context, AttributeSet) constructor for XML layouts; this stub
	 * has only this one.
	 */
	public SystemWebView(Context context) {
		super(context);
	}

	void init(SystemWebViewEngine parentEngine) {
		if (_viewClient == null) {
			setWebViewClient(new SystemWebViewClient(parentEngine));
		}
		if (_chromeClient == null) {
			setWebChromeClient(new SystemWebChromeClient(parentEngine));
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		_viewClient = client;
		super.setWebViewClient(client);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		_chromeClient = client;
		super.setWebChromeClient(client);
	}
}

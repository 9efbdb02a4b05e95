// Stand-in for Apache Cordova's org.apache.cordova.engine.SystemWebViewEngine (the engine on android.webkit.WebView).
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;

/**
 * Engine on a SystemWebView: turns JavaScript on, exposes the bridge to the page as
 * window._cordovaNative (used by cordova.js's cordova.exec), and runs result scripts on the UI
 * thread.
 */
public class SystemWebViewEngine implements CordovaWebViewEngine {
	protected final SystemWebView webView;
	protected final CordovaPreferences preferences;
	protected CordovaWebView parentWebView;
	protected CordovaInterface cordova;
	protected PluginManager pluginManager;
	protected CordovaBridge bridge;

	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean _destroyed = false;

	public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
		this.webView = webView;
		this.preferences = preferences;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager, CordovaBridge bridge) {
		this.parentWebView = parentWebView;
		this.cordova = cordova;
		this.pluginManager = pluginManager;
		this.bridge = bridge;
		webView.init(this);
		// Cordova's engine also sets storage, media and user-agent options here; this stub only
		// enables JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		// Cordova's exposed object also has setNativeToJsBridgeMode and retrieveJsMessages; this
		// one offers only exec.
		webView.addJavascriptInterface(new ExposedJsApi(bridge), "_cordovaNative");
	}

	@Override
	public View getView() {
		return webView;
	}

	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void evaluateJavascript(final String js) {
		_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!_destroyed) {
					webView.evaluateJavascript(js, null);
				}
			}
		});
	}

	@Override
	public void destroy() {
		_destroyed = true;
		webView.destroy();
	}

	/** The object the page sees as window._cordovaNative; called on the WebView's bridge thread. */
	private static final class ExposedJsApi {
		private final CordovaBridge _bridge;

		ExposedJsApi(CordovaBridge bridge) {
			_bridge = bridge;
		}

		@JavascriptInterface
		public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments) {
			return _bridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
		}
	}
}

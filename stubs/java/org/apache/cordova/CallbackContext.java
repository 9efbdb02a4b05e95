// Stand-in for Apache Cordova's org.apache.cordova.CallbackContext (the page's callback for one cordova.exec call).
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

/**
 * Sends a plug-in's results for one call back to the page. After a result without keepCallback the
 * callback is finished and later results are dropped.
 */
public class CallbackContext {
	private static final String LOG_TAG = "CordovaPlugin";

	private final String _callbackId;
	private final CordovaWebView _webView;
	private boolean _finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		_callbackId = callbackId;
		_webView = webView;
	}

	public String getCallbackId() {
		return _callbackId;
	}

	public boolean isFinished() {
		return _finished;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (_finished) {
				Log.w(LOG_TAG, "Attempted to send a second callback for ID: " + _callbackId + "\nResult was: " + pluginResult.getMessage());
				return;
			}
			_finished = !pluginResult.getKeepCallback();
		}
		_webView.sendPluginResult(pluginResult, _callbackId);
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void error(int message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}

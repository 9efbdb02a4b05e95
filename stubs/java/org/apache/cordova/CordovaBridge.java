// Stand-in for Apache Cordova's org.apache.cordova.CordovaBridge (the native end of cordova.exec).
package org.apache.cordova;

import android.util.Log;

import java.security.SecureRandom;

/**
 * Receives the page's cordova.exec calls and passes them to the PluginManager. A call is accepted
 * only with the secret handed out to the page by the gap_init handshake (see SystemWebChromeClient),
 * which is renewed on every page load.
 */
public class CordovaBridge {
	private static final String LOG_TAG = "CordovaBridge";

	private final PluginManager _pluginManager;
	private final SecureRandom _random = new SecureRandom();
	private volatile int _expectedBridgeSecret = -1;

	public CordovaBridge(PluginManager pluginManager) {
		_pluginManager = pluginManager;
	}

	/**
	 * One call from the page. Returns "" once handed to the plug-in (its result comes back
	 * through the callback), or null when the secret is wrong.
	 */
	public String jsExec(int bridgeSecret, String service, String action, String callbackId, String arguments) {
		if (_expectedBridgeSecret < 0 || bridgeSecret != _expectedBridgeSecret) {
			Log.e(LOG_TAG, "Bridge access attempt with wrong secret token, possibly from malicious code. Disabling exec() bridge!");
			_expectedBridgeSecret = -1;
			return null;
		}
		try {
			// Null arguments become an empty list here, whereas Apache Cordova's jsExec returns
			// "@Null arguments." without calling the plug-in.
			_pluginManager.exec(service, action, callbackId, arguments == null ? "[]" : arguments);
		} catch (Throwable e) {
			Log.e(LOG_TAG, "exec of " + service + "." + action + " failed", e);
		}
		return "";
	}

	/** A fresh secret for the page that asked through the handshake. */
	public int generateBridgeSecret() {
		_expectedBridgeSecret = _random.nextInt(Integer.MAX_VALUE);
		return _expectedBridgeSecret;
	}

	/** Forgets the secret (a new page is loading). */
	public void reset() {
		_expectedBridgeSecret = -1;
	}
}

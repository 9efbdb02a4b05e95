// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewImpl (the CordovaWebView over an engine).
package org.apache.cordova;

import android.view.View;

import org.json.JSONObject;

import java.util.List;

/**
 * CordovaWebView over an engine: init creates the PluginManager for the config.xml plug-ins and the
 * bridge the engine exposes to the page; plug-in results go back to cordova.js's
 * cordova.callbackFromNative.
 */
public class CordovaWebViewImpl implements CordovaWebView {
	protected final CordovaWebViewEngine engine;
	private CordovaInterface _cordova;
	private PluginManager _pluginManager;

	public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
		engine = cordovaWebViewEngine;
	}

	/** Sets up the plug-ins and the bridge; the preferences are not needed by this stand-in's engine. */
	@Override
	public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
		if (_cordova != null) {
			throw new IllegalStateException();
		}
		_cordova = cordova;
		// Only the config.xml plug-ins are registered here; Apache Cordova's init also adds its
		// CoreAndroid plug-in.
		_pluginManager = new PluginManager(this, cordova, pluginEntries);
		engine.init(this, cordova, _pluginManager, new CordovaBridge(_pluginManager));
		_pluginManager.init();
	}

	@Override
	public boolean isInitialized() {
		return _cordova != null;
	}

	@Override
	public View getView() {
		return engine.getView();
	}

	@Override
	public void loadUrl(String url) {
		engine.loadUrl(url);
	}

	@Override
	public void sendPluginResult(PluginResult result, String callbackId) {
		int status = result.getStatus();
		// A NO_RESULT that keeps the callback open only tells the page to keep waiting; nothing is sent.
		if (status == PluginResult.Status.NO_RESULT.ordinal() && result.getKeepCallback()) {
			return;
		}
		boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
		// Each result runs as its own script here, whereas Apache Cordova queues results and lets
		// the bridge deliver them.
		engine.evaluateJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + status
				+ ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
	}

	@Override
	public void handleDestroy() {
		if (_pluginManager != null) {
			_pluginManager.onDestroy();
		}
		engine.destroy();
	}

	@Override
	public PluginManager getPluginManager() {
		return _pluginManager;
	}

	@Override
	public CordovaWebViewEngine getEngine() {
		return engine;
	}
}

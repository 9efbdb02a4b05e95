// Stand-in for Apache Cordova's org.apache.cordova.PluginManager (creates the config.xml plug-ins and routes calls to them).
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Holds the plug-ins of one web view: creates each from its config.xml entry (at start-up when
 * onload is set, otherwise on its first call), initialises it, and hands it the page's calls.
 */
public class PluginManager {
	private static final String TAG = "PluginManager";

	private final CordovaWebView _webView;
	private final CordovaInterface _cordova;
	private final LinkedHashMap<String, PluginEntry> _entries = new LinkedHashMap<String, PluginEntry>();
	private final LinkedHashMap<String, CordovaPlugin> _plugins = new LinkedHashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView webView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
		_webView = webView;
		_cordova = cordova;
		for (PluginEntry entry : pluginEntries) {
			_entries.put(entry.service, entry);
		}
	}

	/** Creates the plug-ins marked onload. */
	public void init() {
		// Plug-ins already created are kept if init runs again, whereas Apache Cordova's init
		// first destroys and clears them.
		for (PluginEntry entry : _entries.values()) {
			if (entry.onload) {
				getPlugin(entry.service);
			}
		}
	}

	/** The plug-in for a service, created and initialised on first use; null if none is configured or it cannot be created. */
	public CordovaPlugin getPlugin(String service) {
		synchronized (_plugins) {
			CordovaPlugin plugin = _plugins.get(service);
			if (plugin == null) {
				PluginEntry entry = _entries.get(service);
				if (entry == null) {
					return null;
				}
				try {
					plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
				} catch (Exception e) {
					Log.e(TAG, "Error creating plugin " + entry.pluginClass, e);
					return null;
				}
				// Registered before initialize, so a call made from initialize finds the same instance.
				_plugins.put(service, plugin);
				plugin.privateInitialize(_cordova, _webView);
			}
			return plugin;
		}
	}

	/**
	 * Runs a call from the page: the plug-in's execute, with an error result for an unknown
	 * service or action or malformed arguments.
	 */
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			Log.d(TAG, "exec() call to unknown plugin: " + service);
			_webView.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION), callbackId);
			return;
		}
		CallbackContext callbackContext = new CallbackContext(callbackId, _webView);
		// Only a JSONException is answered here; any other exception from execute reaches the
		// caller with no result sent, whereas Apache Cordova's exec answers it with an error
		// result carrying the exception's message.
		try {
			JSONArray args = new JSONArray(rawArgs);
			if (!plugin.execute(action, args, callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
		}
	}

	/** True if a plug-in takes over the loading of url. */
	public boolean onOverrideUrlLoading(String url) {
		for (CordovaPlugin plugin : createdPlugins()) {
			if (plugin.onOverrideUrlLoading(url)) {
				return true;
			}
		}
		return false;
	}

	/** Tells the created plug-ins that the web view is going away. */
	public void onDestroy() {
		for (CordovaPlugin plugin : createdPlugins()) {
			plugin.onDestroy();
		}
	}

	private ArrayList<CordovaPlugin> createdPlugins() {
		synchronized (_plugins) {
			return new ArrayList<CordovaPlugin>(_plugins.values());
		}
	}
}

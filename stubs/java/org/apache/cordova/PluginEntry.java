// Stand-in for Apache Cordova's org.apache.cordova.PluginEntry (one <feature> of res/xml/config.xml).
package org.apache.cordova;

/**
 * A plug-in named in config.xml: its service name (used by cordova.exec), its class, and whether it
 * is created when the web view starts rather than on its first call.
 */
public class PluginEntry {
	public final String service;
	public final String pluginClass;
	public final boolean onload;

	public PluginEntry(String service, String pluginClass, boolean onload) {
		this.service = service;
		this.pluginClass = pluginClass;
		this.onload = onload;
	}
}

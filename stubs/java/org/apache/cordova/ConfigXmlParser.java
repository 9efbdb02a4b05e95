// Stand-in for Apache Cordova's org.apache.cordova.ConfigXmlParser (reads res/xml/config.xml).
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the app's res/xml/config.xml: each &lt;feature name="service"&gt; with its
 * &lt;param name="android-package" value="class"/&gt; (and optional onload) becomes a PluginEntry,
 * each &lt;preference name value/&gt; a preference.
 */
public class ConfigXmlParser {
	private static final String TAG = "ConfigXmlParser";

	private final CordovaPreferences _prefs = new CordovaPreferences();
	private final ArrayList<PluginEntry> _pluginEntries = new ArrayList<PluginEntry>(20);

	public CordovaPreferences getPreferences() {
		return _prefs;
	}

	public ArrayList<PluginEntry> getPluginEntries() {
		return _pluginEntries;
	}

	public void parse(Context action) {
		int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
		if (id == 0) {
			Log.e(TAG, "res/xml/config.xml is missing!");
			return;
		}
		parse(action.getResources().getXml(id));
	}

	private void parse(XmlResourceParser xml) {
		String service = null;
		String pluginClass = null;
		boolean onload = false;
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// A content element is not read, whereas Apache Cordova's parser takes its src as
				// the launch URL.
				if (eventType == XmlPullParser.START_TAG) {
					String name = xml.getName();
					if ("feature".equals(name)) {
						service = xml.getAttributeValue(null, "name");
						pluginClass = null;
						onload = false;
					} else if (service != null && "param".equals(name)) {
						String paramName = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						// Only android-package names the class here; Apache Cordova's parser also
						// accepts a param named package.
						if ("android-package".equals(paramName)) {
							pluginClass = value;
						} else if ("onload".equals(paramName)) {
							onload = "true".equals(value);
						}
					} else if ("preference".equals(name)) {
						_prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
					}
				} else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
					if (pluginClass != null) {
						_pluginEntries.add(new PluginEntry(service, pluginClass, onload));
					}
					service = null;
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, "config.xml could not be parsed", e);
		} catch (IOException e) {
			Log.e(TAG, "config.xml could not be read", e);
		} finally {
			xml.close();
		}
	}
}

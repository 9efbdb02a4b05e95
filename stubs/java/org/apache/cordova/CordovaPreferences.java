// Stand-in for Apache Cordova's org.apache.cordova.CordovaPreferences (the <preference> values of config.xml).
package org.apache.cordova;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;

/**
 * The preferences read from config.xml, with the launching intent's extras layered over them.
 */
public class CordovaPreferences {
	private final HashMap<String, String> _prefs = new HashMap<String, String>();
	private Bundle _preferencesBundleExtras;

	/** Preference names are case-insensitive, as in config.xml. */
	public void set(String name, String value) {
		_prefs.put(name.toLowerCase(Locale.ENGLISH), value);
	}

	/** Extras whose keys match a preference name take precedence over config.xml. */
	public void setPreferencesBundle(Bundle extras) {
		// Only stored; nothing in this stub reads the extras back.
		_preferencesBundleExtras = extras;
	}
}

/*
 * A thin wrapper over the default SharedPreferences: reads are immediate and writes use apply. The
 * nullable getters let callers tell a key that was never set from one that holds false.
 */
package com.gt.gtint.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's stored choices and the developer switches, kept in the default SharedPreferences, which the settings
 * screen's check boxes write as well.
 */
@Singleton
public class PreferencesService
{
	/**
	 * The analytics opt-in; also the key of the settings screen's usage-tracking check box (R.string.pref_track_usage).
	 */
	public static final String ANALYTICS_USAGE_TRACKING_STATUS = "pref_track_usage";

	/**
	 * The push opt-in. Only the settings screen's push check box stores it, so this must equal that box's key
	 * (R.string.pref_push_notification).
	 */
	public static final String PUSH_ENABLED_STATUS = "pref_push_notification";

	private final SharedPreferences _preferences;

	@Inject
	public PreferencesService(final Context context)
	{
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * @return the stored value, or null when none is stored
	 */
	public Boolean getBoolean(final String key)
	{
		// The contains check comes first because getBoolean alone cannot tell an absent key from a
		// stored false.
		return _preferences.contains(key) ? _preferences.getBoolean(key, false) : null;
	}

	public boolean getBoolean(final String key, final boolean defaultValue)
	{
		return _preferences.getBoolean(key, defaultValue);
	}

	public void setBoolean(final String key, final boolean value)
	{
		// apply updates the in-memory value at once and writes to disk in the background without
		// waiting.
		_preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * @return the stored value, or null when none is stored
	 */
	public String getString(final String key)
	{
		// The null default turns an absent key into null.
		return _preferences.getString(key, null);
	}

	/**
	 * Stores the value; null removes the key.
	 */
	public void setString(final String key, final String value)
	{
		// Removing the key, rather than storing anything, makes later reads see it as absent.
		if (value == null)
		{
			_preferences.edit().remove(key).apply();
		}
		else
		{
			_preferences.edit().putString(key, value).apply();
		}
	}
}

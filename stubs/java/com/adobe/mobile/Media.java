// Stand-in for the maker's analytics SDK class com.adobe.mobile.Media (video tracking); keeps the hits through Analytics.
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Video tracking: an item is opened with its settings, then played and stopped at offsets (in
 * seconds) and closed; each step of an open item is a hit, kept like the other analytics hits.
 */
public final class Media {
	private static final Map<String, MediaSettings> _openItems = new HashMap<String, MediaSettings>();

	private Media() {
	}

	public static MediaSettings settingsWith(String name, double length, String playerName, String playerID) {
		MediaSettings settings = new MediaSettings();
		settings.name = name;
		settings.length = length;
		settings.playerName = playerName;
		settings.playerID = playerID;
		return settings;
	}

	/** Starts tracking an item; the callback is not used by this stand-in. */
	public static void open(MediaSettings settings, Object callback) {
		synchronized (_openItems) {
			_openItems.put(settings.name, settings);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("a.media.name", settings.name);
		data.put("a.media.length", settings.length);
		data.put("a.media.playerName", settings.playerName);
		data.put("a.media.milestones", settings.milestones);
		Analytics.record("media", "open", data);
	}

	public static void play(String name, double offset) {
		hit("play", name, offset);
	}

	public static void stop(String name, double offset) {
		hit("stop", name, offset);
	}

	public static void close(String name) {
		if (hit("close", name, -1)) {
			synchronized (_openItems) {
				_openItems.remove(name);
			}
		}
	}

	/** Records the step if the item is open; returns whether it was. */
	private static boolean hit(String event, String name, double offset) {
		synchronized (_openItems) {
			if (!_openItems.containsKey(name)) {
				return false;
			}
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("a.media.name", name);
		if (offset >= 0) {
			data.put("a.media.offset", offset);
		}
		Analytics.record("media", event, data);
		return true;
	}
}

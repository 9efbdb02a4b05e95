/*
 * Describes one queued analytics call as a mutable value object: the type decides which of its
 * public fields the handler reads, and the add methods fill the context data map on demand.
 */
package com.gt.gtint.free.analytics;

import android.app.Activity;
import android.content.Context;

import com.gt.gtint.free.model.enums.Orientation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One call to the analytics library, built by AnalyticsTracker and delivered by AnalyticsEventHandler. Only the
 * fields its type needs are set.
 */
public class AnalyticsEvent
{
	public static enum EventType
	{
		SET_PRIVACY,
		SET_PUSH_IDENTIFIER,
		ACTION,
		STATE,
		MEDIA,
		APP_LAUNCH,
		APP_RESUME,
		APP_PAUSE
	}

	public final EventType type;
	/** The action, state or media event name (ACTION, STATE, MEDIA). */
	public final String eventName;
	/** The page name a state is tracked under (STATE); null for other types. */
	public final String pageName;
	/** Context data sent with the event; null until data is given or added. */
	public Map<String, Object> eventData;
	/** The opt-in status (SET_PRIVACY). */
	public boolean configValue;
	/** The push token, or null to clear it (SET_PUSH_IDENTIFIER). */
	public String pushIdentifier;
	/** The application context (APP_LAUNCH). */
	public Context context;
	/** The resumed activity (APP_RESUME). */
	public Activity activity;

	public AnalyticsEvent(EventType type)
	{
		this(type, null, null, null);
	}

	/**
	 * For event types that have no page name, such as ACTION and MEDIA.
	 */
	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData)
	{
		this(type, eventName, eventData, null);
	}

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData, String pageName)
	{
		this.type = type;
		this.eventName = eventName;
		this.eventData = eventData;
		this.pageName = pageName;
	}

	/**
	 * Adds whether the device is online ("dps.network": "Online" or "Offline").
	 */
	public void addNetwork(boolean online)
	{
		// e.g. addNetwork(false) stores "dps.network" = "Offline".
		putData("dps.network", online ? "Online" : "Offline");
	}

	/**
	 * Adds the device orientation ("dps.orientation": "Portrait" or "Landscape"); a null orientation adds nothing.
	 */
	public void addOrientation(Orientation orientation)
	{
		if (orientation != null)
		{
			putData("dps.orientation", orientation.toString());
		}
	}

	/**
	 * Creates the map on first use; when the caller supplied its own map, the key is written into
	 * that map, so the caller sees the change. A map created here is a ConcurrentHashMap, which
	 * throws on a null value, so both callers pass a non-null one.
	 */
	private void putData(String key, Object value)
	{
		if (eventData == null)
		{
			eventData = new ConcurrentHashMap<>();
		}
		eventData.put(key, value);
	}
}

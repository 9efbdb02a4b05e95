/*
 * Runs analytics library calls off the caller's thread: AnalyticsTracker posts events as messages,
 * and this handler, bound to a dedicated looper thread, turns each event type into the matching
 * library configuration, tracking or media call. Because one thread drains the queue, events reach
 * the library in the order they were posted.
 */
package com.gt.gtint.free.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MobilePrivacyStatus;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.util.Map;

/**
 * Delivers AnalyticsTracker's events (messages with what == 1 and an AnalyticsEvent as obj) to the analytics library,
 * one at a time and in order, on a thread of its own, so callers never wait on the library.
 */
public class AnalyticsEventHandler extends Handler
{
	/**
	 * Package-private so the tracker in this package can build messages with this what value.
	 */
	static final int MESSAGE_EVENT = 1;

	/**
	 * @param tracker the tracker whose events this handler delivers (its single owner)
	 */
	public AnalyticsEventHandler(AnalyticsTracker tracker)
	{
		super(createLooper());
	}

	private static Looper createLooper()
	{
		// Starts a new background thread for each handler created; getLooper() blocks until the
		// thread's looper is ready, and nothing here ever quits it, so the thread lives as long as
		// the process.
		HandlerThread thread = new HandlerThread("AnalyticsEventHandler");
		thread.start();
		return thread.getLooper();
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Anything but an event message is handed to the base Handler, which does nothing with it.
		if (msg.what != MESSAGE_EVENT || !(msg.obj instanceof AnalyticsEvent))
		{
			super.handleMessage(msg);
			return;
		}

		AnalyticsEvent event = (AnalyticsEvent) msg.obj;
		switch (event.type)
		{
			case APP_LAUNCH:
				Config.setContext(event.context);
				break;
			case APP_RESUME:
				Config.collectLifecycleData(event.activity);
				break;
			case APP_PAUSE:
				Config.pauseCollectingLifecycleData();
				break;
			case SET_PRIVACY:
				// true opts the user in and false opts out.
				Config.setPrivacyStatus(event.configValue ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN
						: MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
				break;
			case SET_PUSH_IDENTIFIER:
				Config.setPushIdentifier(event.pushIdentifier);
				break;
			case ACTION:
				Analytics.trackAction(event.eventName, event.eventData);
				break;
			case STATE:
				// The state is reported under its page name when it has one; the data carries the state name
				// (dps.state) either way.
				Analytics.trackState(event.pageName != null ? event.pageName : event.eventName, event.eventData);
				break;
			case MEDIA:
				trackMedia(event);
				break;
			default:
				DpsLog.w(DpsLogCategory.ANALYTICS, "Unhandled analytics event type %s", event.type);
				break;
		}
	}

	/**
	 * Maps the video events onto the library's media calls: a start opens the item and plays it, a resume plays, a
	 * pause stops, and a stop stops and closes it. The item is named by "videoName"; "progress" is the playhead in
	 * seconds.
	 */
	private void trackMedia(AnalyticsEvent event)
	{
		Map<String, Object> data = event.eventData;
		Object settings = data == null ? null : data.get("mediaSettings");
		Object name = data == null ? null : data.get("videoName");
		// The media settings and the name must both be present with the right types; otherwise the
		// event is dropped with a warning, so a start never opens an item the library cannot name.
		if (!(settings instanceof MediaSettings) || !(name instanceof String))
		{
			DpsLog.w(DpsLogCategory.ANALYTICS, "Media event %s without media settings or video name", event.eventName);
			return;
		}
		String videoName = (String) name;
		Object progressValue = data.get("progress");
		// A missing or non-numeric progress counts as 0 seconds; e.g. an Integer 12 becomes 12.0.
		double progress = progressValue instanceof Number ? ((Number) progressValue).doubleValue() : 0;

		if ("VideoStart".equals(event.eventName))
		{
			Media.open((MediaSettings) settings, null);
			Media.play(videoName, progress);
		}
		else if ("VideoResume".equals(event.eventName))
		{
			Media.play(videoName, progress);
		}
		else if ("VideoPause".equals(event.eventName))
		{
			Media.stop(videoName, progress);
		}
		else if ("VideoStop".equals(event.eventName))
		{
			Media.stop(videoName, progress);
			Media.close(videoName);
		}
		else
		{
			DpsLog.w(DpsLogCategory.ANALYTICS, "Unhandled media event %s", event.eventName);
		}
	}
}

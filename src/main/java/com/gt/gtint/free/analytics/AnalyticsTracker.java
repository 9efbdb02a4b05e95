package com.gt.gtint.free.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.articlemodel.parser.OverlayType;
import com.gt.gtint.free.chrome.ChromeAlertDialog;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.AlertUtils;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single app-wide tracker; opt-in state, the cached prompt dialog and the event handler live here
 * and are shared by every caller.
 */
@Singleton
public class AnalyticsTracker {

	@Inject
	AlertUtils _alertUtils;
	@Inject
	PreferencesService _preferencesService;
	@Inject
	SettingsService _settingsService;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	DeviceUtils _deviceUtils;

	private AlertDialog _alertDialog;
	private AnalyticsEventHandler _analyticsHandler;
	private Activity _cachedActivity = null;
	private boolean _optInStatus = false;
	private boolean _isHandlerInitialized = false;
	private final Object _handlerLock = new Object();

	public static enum UrlDestination {
		IN_APP_VIEWER("InAppViewer"),
		IN_DEVICE_BROWSER("InDeviceBrowser"),
		IN_WEB_VIEWER("InWebViewer");

		private String _destination;

		private UrlDestination(String destination) {
			_destination = destination;
		}

		@Override
		public String toString() {
			return _destination;
		}
	}

	@Inject
	public AnalyticsTracker() {

	}

	/**
	 * A null argument means "restore": use the saved choice, or when none was ever saved, opt in
	 * unless the app is a preview. Either way the library is told the resulting status.
	 */
	public void setPrivacyStatus(Boolean userHasOptedIn) {
		if (userHasOptedIn == null) {
			Boolean savedOptInStatus = _preferencesService.getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS);
			if (savedOptInStatus == null) {
				// If no past selection was made, then default to false if the app is being previewed
				_optInStatus = !_settingsService.isPreview();
			} else {
				_optInStatus = savedOptInStatus;
			}
		} else {
			if (userHasOptedIn) {
				_optInStatus = true;
			} else {
				_optInStatus = false;
			}
		}
		AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
		event.configValue = _optInStatus;
		sendMessageToLibrary(event);
	}

	public boolean isOptedIn() {
		return _optInStatus;
	}

	/**
	 * The prompt is needed only when configuration asks for it, the app is not a preview, and no
	 * choice has been saved yet; a missing config value counts as false.
	 */
	public boolean isOptInDialogRequired() {
		Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		return (confStatus != null && confStatus
		        && (!_settingsService.isPreview()) && (_preferencesService.
		        getBoolean(PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS) == null));
	}

	/**
	 * Reuses the existing dialog for the same activity and just reshows it; for a new activity the
	 * old dialog is dismissed first, since a dialog is tied to the activity it was built on.
	 */
	public void showEnableUsageTrackerPrompt(Activity activity) {
		if (_alertDialog == null || !(activity == _cachedActivity))  {
			if (_alertDialog != null) {
				_alertDialog.dismiss();
				_alertDialog = null;
			}
			ChromeAlertDialog builder = _alertUtils.createAlertBuilder();
			builder.setTitle(activity.getResources().getString(R.string.alert_enable_tracking_title));
			builder.setMessage(activity.getResources().getString(R.string.alert_enable_tracking));
			builder.setPositiveButton(R.string.alert_allow,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice is persisted before applying it, so later launches and
					// isOptInDialogRequired see it.
					_preferencesService.setBoolean(
					    PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, true);
					setPrivacyStatus(true);
				}
			});
			builder.setNegativeButton(R.string.alert_do_not_allow,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_preferencesService.setBoolean(
					    PreferencesService.ANALYTICS_USAGE_TRACKING_STATUS, false);
					setPrivacyStatus(false);
				}
			});
			// Not cancelable, so the user must pick one of the two buttons and a choice always
			// gets saved.
			builder.setCancelable(false);
			_alertDialog = builder.show();
			_cachedActivity = activity;
		} else {
			if (!_alertDialog.isShowing()) {
				_alertDialog.show();
			}
		}
	}

	/**
	 * Falls back to the Marketing Cloud visitor id when the analytics library has no tracking
	 * identifier yet; may still return null.
	 */
	public static String getTrackingIdentifier() {
		String trackingId = Analytics.getTrackingIdentifier();
		if (trackingId == null) {
			trackingId = Visitor.getMarketingCloudId();
		}
		return trackingId;
	}

	public String getDeviceId() {
		String deviceId = null;
		// Preflight builds always report ANDROID_ID; other builds prefer the tracking identifier
		// and use ANDROID_ID only when that is null.
		if (MainApplication.isPreflight()) {
			deviceId = Settings.Secure.getString(
					MainApplication.getAppContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			deviceId = getTrackingIdentifier();
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(
						MainApplication.getAppContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} // end if - deviceID is null
		} // end if - preflight env
		return deviceId;
	} // END getDeviceId method

	public void setPushIdentifier(String pushIdentifier) {
		AnalyticsEvent event =
		    new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
		event.pushIdentifier = pushIdentifier;
		sendMessageToLibrary(event);
	}

	/**
	 * Track an action with analytics.
	 *
	 * @param actionName
	 *            Name of the action to track
	 * @param metrics
	 *            List of maps that contains metrics to pass across to the action
	 */
	public void trackAction(String actionName,
			Map<String, Object>... metrics) {
		Map<String, Object> mergedMetrics = combineMetrics(metrics);
		sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.ACTION,
		    actionName, mergedMetrics));
	}

	/**
	 * Tracks a state view.
	 *
	 * @param stateName
	 *            The name of the state
	 * @param pageName
	 *            Page name passed with the state
	 * @param metrics
	 *            Metric data to include with the state call
	 */
	public void trackState(String stateName, String pageName,
	        Map<String, Object>... metrics) {
		Map<String, Object> data = combineMetrics(metrics);

		// The state name is written under both keys after merging, so it overrides any same-named
		// entries from the metric maps.
		data.put("dps.state", stateName);
		data.put("dps.event", stateName);
		sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.STATE,
		    stateName, data, pageName));
	}

	public void trackMedia(String eventName, Map<String, Object>... metrics) {
		Map<String, Object> mergedMetrics = combineMetrics(metrics);
		sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, mergedMetrics));
	}

	public void trackApplicationLaunched(Context context) {
		AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
		event.context = context;
		sendMessageToLibrary(event);
	}

	public void onActivityResume(Activity activity) {
		AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
		event.activity = activity;
		sendMessageToLibrary(event);
	}

	public void onActivityPause() {
		AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
		sendMessageToLibrary(event);
	}

	/**
	 * Send URL destination data associated with the clicked LINK.
	 * @param localUrl Local hyperlink reference(href) which has been clicked.
	 * @param destination Indicates where clicked link should take the user.
	 * @param metrics Optional set of metrics to pass across to the action
	 */
	public void trackURLClick(String localUrl, UrlDestination destination, Map<String, Object>... metrics) {
		Map<String, Object> mergedMetrics = combineMetrics(metrics);
		// combineMetrics returns null only when the varargs array itself is null; then a fresh map
		// starts with the application rich type.
		if (mergedMetrics == null) {
			mergedMetrics = new ConcurrentHashMap<>();
			mergedMetrics.put("dps.rich.type", OverlayType.APPLICATION);
		}
		mergedMetrics.put("dps.rich.url", localUrl);
		mergedMetrics.put("dps.rich.destination", destination);
		trackAction("URLClick", mergedMetrics);
	}

	/**
	 * Every public tracking call funnels through here; the handler is created lazily on first use
	 * under the lock so concurrent first calls build only one.
	 */
	private void sendMessageToLibrary(AnalyticsEvent event) {
		synchronized (_handlerLock) {
			if (!_isHandlerInitialized) {
				_analyticsHandler = new AnalyticsEventHandler(this);
				_isHandlerInitialized = true;
			}
		}
		// Network state and orientation are stamped at send time, not when the caller built its
		// metrics.
		event.addNetwork(_networkUtils.isOnline());
		event.addOrientation(_deviceUtils.getCurrentOrientation());

		if (event.eventData != null) {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s",
					event.type, event.eventName, event.eventData.toString());
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data",
					event.type, event.eventName);
		}

		// Events are handed off as MESSAGE_EVENT messages, so delivery to the library happens on the
		// handler's looper rather than the calling thread.
		Message msg = new Message();
		msg.what = AnalyticsEventHandler.MESSAGE_EVENT;
		msg.obj = event;
		_analyticsHandler.sendMessage(msg);
	}

	/**
	 * Combines all metrics into a single map.
	 *
	 * @param metrics
	 *            List of metric maps to combine
	 * @return The combined map, or null if no list was given
	 */
	public static Map<String, Object> combineMetrics(
			Map<String, Object>... metrics) {
		Map<String, Object> data = null;

		if (metrics != null) {

			data = new ConcurrentHashMap<>();
			for (Map<String, Object> map : metrics) {
				data.putAll(map);
			}
		}

		return data;
	}
}

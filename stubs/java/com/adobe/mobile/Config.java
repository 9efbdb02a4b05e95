// Stand-in for the maker's analytics SDK class com.adobe.mobile.Config (set-up, consent, lifecycle, push id); keeps what it is given in memory.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

/**
 * The analytics set-up: the application context, the user's consent, the push identifier, and
 * app lifecycle (a launch is tracked when collection starts, a pause ends the session). As the SDK
 * keeps its state in the app's storage, another application starts with unknown consent and no
 * visitor id or hits.
 */
public final class Config {
	private static Context _context;
	private static MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
	private static String _pushIdentifier;
	private static boolean _lifecycleRunning;

	private Config() {
	}

	public static void setContext(Context context) {
		boolean other;
		synchronized (Config.class) {
			other = _context != null && _context != context.getApplicationContext();
			_context = context.getApplicationContext();
			if (other) {
				_privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
			}
		}
		if (other) {
			Analytics.clear();
		}
	}

	public static void setPrivacyStatus(MobilePrivacyStatus status) {
		synchronized (Config.class) {
			_privacyStatus = status;
		}
		Analytics.onPrivacyStatusChanged(status);
	}

	public static synchronized MobilePrivacyStatus getPrivacyStatus() {
		return _privacyStatus;
	}

	public static synchronized void setPushIdentifier(String registrationId) {
		_pushIdentifier = registrationId;
	}

	/** The activity came to the front: starts (and tracks) a lifecycle session unless one is running. */
	public static void collectLifecycleData(Activity activity) {
		boolean start;
		synchronized (Config.class) {
			start = !_lifecycleRunning;
			_lifecycleRunning = true;
		}
		if (start) {
			Analytics.record("lifecycle", "start", null);
		}
	}

	/** The app went to the background: the lifecycle session is paused. */
	public static synchronized void pauseCollectingLifecycleData() {
		_lifecycleRunning = false;
	}
}

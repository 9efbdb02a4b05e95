// Stand-in for the maker's analytics SDK class com.adobe.mobile.Analytics (tracks actions and states); keeps the hits in memory.
package com.adobe.mobile;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks actions and states. There is no collection server behind this stand-in: each hit is
 * kept in memory (and written to the log) while the user is opted in, held while consent is
 * unknown, and dropped when opted out. The tracking identifier is assigned with the first kept hit.
 */
public final class Analytics {
	private static final String TAG = "ADBMobile";

	private static final List<String> _hits = new ArrayList<String>();
	private static final List<String> _heldHits = new ArrayList<String>();
	private static String _trackingIdentifier;

	private Analytics() {
	}

	public static void trackAction(String action, Map<String, Object> contextData) {
		record("action", action, contextData);
	}

	public static void trackState(String state, Map<String, Object> contextData) {
		record("state", state, contextData);
	}

	/** The analytics visitor id, or null before the first hit was kept. */
	public static synchronized String getTrackingIdentifier() {
		return _trackingIdentifier;
	}

	/** Forgets the visitor id and the kept and held hits (another application). */
	static synchronized void clear() {
		_trackingIdentifier = null;
		_hits.clear();
		_heldHits.clear();
	}

	/** Keeps, holds or drops one hit according to the privacy status. */
	static synchronized void record(String kind, String name, Map<String, Object> data) {
		String hit = kind + " " + name + " " + (data == null ? Collections.emptyMap() : new HashMap<String, Object>(data));
		switch (Config.getPrivacyStatus()) {
			case MOBILE_PRIVACY_STATUS_OPT_IN:
				keep(hit);
				break;
			case MOBILE_PRIVACY_STATUS_UNKNOWN:
				_heldHits.add(hit);
				break;
			default:
				break;
		}
	}

	/** The privacy status changed: held hits are kept (opt-in) or dropped (opt-out). */
	static synchronized void onPrivacyStatusChanged(MobilePrivacyStatus status) {
		if (status == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN) {
			for (String hit : _heldHits) {
				keep(hit);
			}
			_heldHits.clear();
		} else if (status == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
			_heldHits.clear();
		}
	}

	private static void keep(String hit) {
		if (_trackingIdentifier == null) {
			_trackingIdentifier = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		_hits.add(hit);
		Log.i(TAG, "Analytics hit: " + hit);
	}
}

// Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub (topic subscriptions), kept on the device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Topic subscriptions of a registration token; this stand-in records them on the device. */
public class GcmPubSub {
	private static final String PREFS = "com.google.android.gms.gcm.GcmPubSub.stand-in";
	private static GcmPubSub _instance;

	private final SharedPreferences _store;

	private GcmPubSub(Context context) {
		_store = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized GcmPubSub getInstance(Context context) {
		if (_instance == null) {
			_instance = new GcmPubSub(context);
		}
		return _instance;
	}

	/** Subscribes the token to topic ("/topics/name"). */
	public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
		// Any topic is stored here, whereas Google Play services' subscribe throws
		// IllegalArgumentException for a topic not of the /topics/name form.
		Set<String> topics = new HashSet<String>(_store.getStringSet(registrationToken, new HashSet<String>()));
		topics.add(topic);
		_store.edit().putStringSet(registrationToken, topics).apply();
	}
}

// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (the app instance's registration tokens), issuing tokens on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * The app instance's identity and its tokens. There is no messaging server behind this stand-in:
 * a token is made on the device for each (sender, scope) the first time it is asked for, and kept
 * so that later calls return the same one.
 */
public class InstanceID {
	private static final String PREFS = "com.google.android.gms.iid.stand-in";
	private static InstanceID _instance;

	private final SharedPreferences _store;

	private InstanceID(Context context) {
		_store = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (_instance == null) {
			_instance = new InstanceID(context);
		}
		return _instance;
	}

	/** The token for authorizedEntity (the sender id) and scope. */
	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		// No server is asked, so this never throws IOException, unlike Google Play services'
		// getToken, which throws it when the request fails.
		String key = "token|" + authorizedEntity + "|" + scope;
		String token = _store.getString(key, null);
		if (token == null) {
			token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
			_store.edit().putString(key, token).apply();
		}
		return token;
	}

	/** The instance id, made once per installation. */
	private String getId() {
		String id = _store.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
			_store.edit().putString("id", id).apply();
		}
		return id;
	}
}

// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (GCM constants).
package com.google.android.gms.gcm;

/** The GCM constants the app uses. */
public class GoogleCloudMessaging {
	/** The InstanceID scope of a GCM registration token. */
	public static final String INSTANCE_ID_SCOPE = "GCM";
}

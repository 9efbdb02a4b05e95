// Stand-in for Google Play services' com.google.android.gms.gcm.GcmReceiver (hands incoming messages to the app's listener service).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Receives a message broadcast (action com.google.android.c2dm.intent.RECEIVE, extras "from" and
 * the data) and passes it to the app's service that handles the same action (its
 * GcmListenerService).
 */
public class GcmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}
		Intent serviceIntent = new Intent(GcmListenerService.ACTION_RECEIVE);
		serviceIntent.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services == null || services.isEmpty()) {
			return;
		}
		serviceIntent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
		if (intent.getExtras() != null) {
			serviceIntent.putExtras(intent.getExtras());
		}
		// The service is started without a wake lock, unlike Google Play services' GcmReceiver, a
		// WakefulBroadcastReceiver that holds one while the service runs.
		context.startService(serviceIntent);
	}
}

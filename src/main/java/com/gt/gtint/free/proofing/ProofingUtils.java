/*
 * Gathers the object creation and system-service lookups that ProofingService needs into one
 * injectable singleton. The service gets its socket listener, notification builder, NsdManager and
 * NotificationManager from here instead of constructing them itself.
 */
package com.gt.gtint.free.proofing;

import android.app.NotificationManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.support.v4.app.NotificationCompat;

import java.net.ServerSocket;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ProofingUtils {

	@Inject
	public ProofingUtils() {
	}

	public MDnsSocketListenerRunnable createMDnsSocketListenerRunnable(final ServerSocket serverSocket, final String deviceName) {
		return new MDnsSocketListenerRunnable(serverSocket, deviceName);
	}

	public NotificationCompat.Builder createNotificationBuilder(final Context context) {
		return new NotificationCompat.Builder(context);
	}

	/**
	 * Each call looks the manager up again from the given context; ProofingService calls this once
	 * to register and again to unregister.
	 */
	public NsdManager getNsdManager(final Context context) {
		return (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}

	public NotificationManager getNotificationManager(final Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (receives downstream messages).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives a message delivered as an intent with action com.google.android.c2dm.intent.RECEIVE
 * (see GcmReceiver): the "from" extra is the sender and the other extras the data. Each message
 * is handed to onMessageReceived off the main thread, then the service stops once idle.
 */
public abstract class GcmListenerService extends Service {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final ExecutorService _executor = Executors.newSingleThreadExecutor();
	private int _lastStartId;
	private int _pending;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		synchronized (this) {
			_lastStartId = startId;
			_pending++;
		}
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Every RECEIVE intent reaches onMessageReceived here, whatever its
					// message_type extra; Google Play services' GcmListenerService routes
					// deleted-message, send and send-error types to their own callbacks instead.
					if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
						Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
						String from = data.getString("from");
						data.remove("from");
						onMessageReceived(from, data);
					}
				} finally {
					finished();
				}
			}
		});
		return START_NOT_STICKY;
	}

	/** A message arrived from sender from, with its data. Runs on a background thread. */
	public void onMessageReceived(String from, Bundle data) {
	}

	private synchronized void finished() {
		if (--_pending == 0) {
			stopSelfResult(_lastStartId);
		}
	}

	@Override
	public void onDestroy() {
		_executor.shutdown();
		super.onDestroy();
	}
}

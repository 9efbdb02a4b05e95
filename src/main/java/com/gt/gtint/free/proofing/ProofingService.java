/*
 * Runs a foreground service that advertises a local socket endpoint while proofing is enabled.
 * When enabled, it opens a server socket on a free port, serves it with an
 * MDnsSocketListenerRunnable on the background executor, and advertises that port through
 * NsdManager. Callers use the static enable and disable methods, which count callers and send the
 * ENABLE action only on the first enable and the DISABLE action only on the last disable.
 * onStartCommand maps those actions to starting or stopping the advertisement, and two more
 * actions toggle an indeterminate progress bar on the ongoing notification. The static
 * ProofingUtils must be injected before any instance's onCreate runs.
 */
package com.gt.gtint.free.proofing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

import static com.gt.gtint.free.debug.log.DpsLogCategory.PROOFING;

/**
 * Foreground service that advertises the proofing endpoint over mDNS.
 */
public class ProofingService extends Service {

	/**
	 * Read once, when the class is first loaded, so the application context must already exist by
	 * then.
	 */
	static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
	static final String CANONICAL_CLASS_NAME = ProofingService.class.getCanonicalName();

	// The callers that need proofing now (the preview screens while shown); it runs while any holds it.
	private static final Set<Object> _enableProofingCallers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

	private NotificationCompat.Builder _notificationBuilder = null;
	private NsdManager.RegistrationListener _registrationListener = null;
	private ServerSocket _serverSocket = null;

	@Inject
    static ProofingUtils _proofingUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    DeviceUtils _deviceUtils;

	private final String _deviceName;

	/**
	 * The framework creates services through this no-argument constructor, so the service injects
	 * itself here; the device name is read afterwards because it depends on the injected
	 * _deviceUtils.
	 */
	public ProofingService() {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_deviceName = _deviceUtils.getDeviceReadableName();
	}

	/** The caller needs proofing: the first one starts it. */
	public static synchronized void enable(final Object caller) {
		// The backing WeakHashMap compares callers by equals and holds them weakly, and add
		// returns false for a caller already present. Example: A enables (size 1, ENABLE sent), B
		// enables (size 2, nothing sent), A disables (size 1), and B's disable empties the set and
		// sends DISABLE.
		if (_enableProofingCallers.add(caller) && _enableProofingCallers.size() == 1) {
			ProofingActivity.sendProofingAction(MainApplication.getAppContext(), "dps.action.ENABLE_PROOFING");
		}
	}

	/** The caller no longer needs proofing: it stops when none holds it. */
	public static synchronized void disable(final Object caller) {
		if (_enableProofingCallers.remove(caller) && _enableProofingCallers.isEmpty()) {
			ProofingActivity.sendProofingAction(MainApplication.getAppContext(), "dps.action.DISABLE_PROOFING");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DpsLog.i(PROOFING, "Proofing service %d created.", this.hashCode());
		
		// The builder is kept in a field because the progress actions in onStartCommand change it
		// and build it again.
		_notificationBuilder = _proofingUtils.createNotificationBuilder(this);
		_notificationBuilder.setOngoing(true);
		_notificationBuilder.setContentTitle(getResources().getString(R.string.proofing_notification_title));
		_notificationBuilder.setContentText(getResources().getString(R.string.proofing_notification_subtext));
		_notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		_notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		// Building the proofing intent - used as notification action
		// Need to provide the current context, PACKAGE_NAME, and class name
		final Intent intent = new Intent();
		intent.setClassName(PACKAGE_NAME, ProofingActivity.class.getCanonicalName());
		// Tapping the notification opens ProofingActivity; the request code is 0 and no flags are
		// set.
		_notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));

		// onStartCommand passes the same id to notify, so its updates replace this foreground
		// notification instead of adding another.
		startForeground(40083, _notificationBuilder.build());
	}

	private void startMDnsService() {
		// A non-null listener means an advertisement is already running, so a second ENABLE is
		// only logged and no second socket is opened.
		if (_registrationListener != null) {
			DpsLog.w(PROOFING, "Tried starting mDNS service before stopping previous service.");

		} else {
			// Port 0 lets the system pick any free port; its number is read back below and that
			// number is what gets advertised.
			try {
				// Create a ServerSocket with an assigned port
				final ServerSocket serverSocket = new ServerSocket(0);
				_serverSocket = serverSocket;
				final int serverPort = serverSocket.getLocalPort();
				final Runnable runnable = _proofingUtils.createMDnsSocketListenerRunnable(serverSocket, _deviceName);
				// The listener starts before registration, so the socket is already being served
				// by the time clients can discover the port.
				_executor.execute(runnable);

				// The returned listener is the handle that stopMDnsService needs to unregister
				// this registration.
				_registrationListener = startMDnsService(serverPort);

			} catch (final IOException ex) {
				DpsLog.e(PROOFING, ex, "Failed to start mDNS service");
			}
		}
	}

	private NsdManager.RegistrationListener startMDnsService(final int serverPort) {
		// Create the NsdServiceInfo object, and populate it.
		final NsdServiceInfo serviceInfo = new NsdServiceInfo();

		serviceInfo.setServiceName("DPS Preflight");
		serviceInfo.setServiceType("_http._tcp.");
		serviceInfo.setPort(serverPort);

		final NsdManager.RegistrationListener _registrationListener = new NsdManager.RegistrationListener() {

			@Override
			public void onRegistrationFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
				DpsLog.e(PROOFING, "Registration Failed: %d", errorCode);
			}

			@Override
			public void onUnregistrationFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
				DpsLog.e(PROOFING, "Un-Registration Failed: %d", errorCode);
			}

			@Override
			public void onServiceRegistered(final NsdServiceInfo serviceInfo) {
				DpsLog.i(PROOFING, "Registration Succeeded!");
			}

			@Override
			public void onServiceUnregistered(final NsdServiceInfo serviceInfo) {
				DpsLog.i(PROOFING, "Un-Registration Succeeded!");
			}
		};

		final NsdManager nsdManager = _proofingUtils.getNsdManager(this);
		// Registration finishes asynchronously, and the callbacks above only log its outcome.
		nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, _registrationListener);
		return _registrationListener;
	}

	private void stopMDnsService() {
		if (_registrationListener == null) {
			DpsLog.w(PROOFING, "Stopping mDNS service when a service was not started.");
		} else {
			final NsdManager nsdManager = _proofingUtils.getNsdManager(this);
			// Clearing the field lets a later ENABLE start a fresh socket and registration.
			nsdManager.unregisterService(_registrationListener);
			_registrationListener = null;
			// Closing the socket ends its listener.
			try {
				// Closing makes the listener's blocked accept throw, so its loop sees a closed
				// socket and returns.
				_serverSocket.close();
			} catch (final IOException ex) {
				DpsLog.e(PROOFING, ex, "Failed to close the mDNS service's socket");
			}
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// The action string alone selects the branch, and any other action is logged as unhandled.
		final String action = intent.getAction();
		DpsLog.d(PROOFING, "Proofing service %d received action %s", this.hashCode(), action);

		if ("dps.action.ENABLE_PROOFING".equals(action)) {
			startMDnsService();

		} else if ("dps.action.DISABLE_PROOFING".equals(action)) {
			stopMDnsService();
			// DISABLE also stops the service itself, which removes the foreground notification.
			stopSelf();

		} else if ("dps.action.ENABLE_PROOFING_PROGRESS".equals(action)) {
			// A max of 0 with indeterminate set to true shows an indeterminate bar, and notifying
			// under the same id updates the existing notification.
			_notificationBuilder.setProgress(0, 0, true);
			final NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
			notificationManager.notify(40083, _notificationBuilder.build());

		} else if ("dps.action.DISABLE_PROOFING_PROGRESS".equals(action)) {
			// A max of 0 with indeterminate set to false removes the progress bar.
			_notificationBuilder.setProgress(0, 0, false);
			final NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
			notificationManager.notify(40083, _notificationBuilder.build());

		} else {
			DpsLog.e(PROOFING, "Unhandled intent action: %s", action);
		}

		// With START_NOT_STICKY, the system does not recreate the service after killing it until
		// another action arrives.
		return Service.START_NOT_STICKY;
	}
}

/*
 * Follows the push path end to end: the app's start must queue the registration intent service,
 * which is run by hand to post a device registration to the stub server. A pushed message handed
 * to the listener service must then produce a notification whose intent opens the collection
 * screen and is marked as coming from push. The other tests cover registration without a
 * foreground activity, and a start without the platform's API services, where no registration
 * service may be queued.
 */
package com.gt.gtint.free.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.ShadowGoogleApiAvailability;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/** J15: the app's start registers the device with the push server; a pushed message shows a notification that opens the app. */
	@Test
	public void registersDeviceAndNotifiesPushedMessage() throws Exception {
		StubServer.start();
		Activity activity = Start.launch();

		// The registration service must be the first service started after launch;
		// getNextStartedService removes it from the queue.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// Counting first makes the check independent of registrations left by earlier steps; the
		// new one is at index before.
		int before = StubServer.getPushRegistrations().size();
		// onHandleIntent is called directly, so the registration completes on this thread before
		// the count is checked.
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
		assertEquals(before + 1, StubServer.getPushRegistrations().size());
		Map<String, String> registration = StubServer.getPushRegistrations().get(before);
		assertEquals("sample-publication", registration.get("x-tenant-id"));
		assertNotNull(registration.get("deviceToken"));

		Bundle data = new Bundle();
		data.putString("message", "New issue out");
		// The sender string is passed as given; only the data bundle's message is checked in the
		// notification.
		Robolectric.buildService(DpsGcmListenerService.class).create().get().onMessageReceived("100000000001", data);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected under id 0.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("New issue out", shadowOf(notification).getContentText());
		// The pending intent's saved intent is the one a tap would deliver.
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CollectionActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(DpsGcmListenerService.PUSH, target.getStringExtra(DpsGcmListenerService.INTENT_SOURCE));
		assertTrue(MainApplication.getApplication().getApplicationGraph().get(PushService.class).isUserOptedIn());
	}

	/** A registration with no activity in the foreground (a token refresh in the background) still registers the device. */
	@Test
	public void registersDeviceWithNoActivityInForeground() throws Exception {
		StubServer.start();
		Start.launch();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Clearing the current activity puts the registration in a state with no foreground
		// screen.
		MainApplication.setCurrentActivity(null);
		int before = StubServer.getPushRegistrations().size();
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
		assertEquals(before + 1, StubServer.getPushRegistrations().size());
	}

	/** A device without Play services: the start offers to install them, and the device does not register for push. */
	@Test
	public void startWithoutPlayServicesOffersThemAndDoesNotRegister() throws Exception {
		StubServer.start();
		// The availability is static shadow state, so the finally block restores SUCCESS even if
		// the launch throws, keeping it from affecting later tests.
		ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
		try {
			Start.launch();
		} finally {
			ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		}
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("won't run without Google Play services"));
		// Every started service is checked, not just the first one, so a registration queued at
		// any point fails the test.
		for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			assertFalse(RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()));
		}
	}
}

/*
 * Walks the preview app from an empty start through sign-in, the project list, opening a project,
 * and signing out. Robolectric does not start activities or services by itself, so each step takes
 * the intent the previous screen sent, checks its target, and builds that component by hand.
 * Proofing is checked through the port the service registers with the platform's network service
 * discovery manager: plain socket commands answer one line each. The port must stop accepting
 * connections once a DISABLE intent arrives while a project is open.
 */
package com.gt.gtint.free.preflightview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.proofing.ProofingService;
import com.gt.gtint.free.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;

import stubs.StubServer;

/** The preview app (mvn test -Ppreflight), from its start. */
@RunWith(RobolectricTestRunner.class)
public class PreflightModelTest {

	/**
	 * J16 and J17: the start without a project leads to the sign-in; the permitted projects are listed, one opens from
	 * preview_edge and Back returns to the list; proofing runs while the signed-in preview screens show (the desktop
	 * tool asks the advertised socket for the signed-in account) and stops while the project shows, closing its port;
	 * the sign-in screen advertises none. Profile and sign-out lead back to the sign-in.
	 */
	@Test
	public void signInListOpenBackAndProof() throws Exception {
		StubServer.start();
		Activity start = Start.launch();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityController<PreflightLoginActivity> login = Robolectric.buildActivity(PreflightLoginActivity.class, next(start, PreflightLoginActivity.class)).setup();
		// The sign-in screen must not have asked for proofing, so no proofing intent is queued
		// yet.
		assertNull("no proofing while signed out", nextProofing());
		((EditText) login.get().findViewById(R.id.login_adobe_id)).setText("author@example.com");
		((EditText) login.get().findViewById(R.id.login_access_token)).setText("sample-preview-token");
		login.get().findViewById(R.id.login_button).performClick();
		ActivityController<PreflightDrawerActivity> drawer = Robolectric.buildActivity(PreflightDrawerActivity.class, next(login.get(), PreflightDrawerActivity.class)).setup();
		// The login activity is torn down by hand, since nothing else would finish it in this
		// environment.
		login.pause().stop().destroy();
		// The drawer's first proofing intent must be an ENABLE; it is delivered with start id 1.
		ServiceController<ProofingService> service = Robolectric.buildService(ProofingService.class, proofing("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1);
		// The project list loads in the background, so the test polls until the permitted project
		// is shown.
		assertTrue(Start.runUntil(() -> Start.visibleTexts(drawer.get().getWindow().getDecorView()).contains("Sample Publication")));
		assertTrue(Start.visibleTexts(drawer.get().getWindow().getDecorView()).contains("Sample Account"));
		// The hidden project is filtered out for this account; AmasParserTest covers the account
		// type that keeps it.
		assertFalse(Start.visibleTexts(drawer.get().getWindow().getDecorView()).contains("Hidden Publication"));

		int port = port(service.get());
		// Each ask opens a new connection, sends one command line and reads one reply line.
		assertEquals("author@example.com", ask(port, "getAccount"));
		assertEquals(MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName(), ask(port, "getDeviceName"));
		// The desktop tool may ask both on one connection.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out.println("getAccount");
			assertEquals("author@example.com", in.readLine());
			out.println("getDeviceName");
			assertEquals(MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName(), in.readLine());
		}

		RecyclerView projects = (RecyclerView) drawer.get().findViewById(R.id.projects_recycler_view);
		// Only the row whose texts include the wanted title is clicked; rows that are not laid out
		// are not children and cannot match.
		for (int i = 0; i < projects.getChildCount(); i++) {
			if (Start.visibleTexts(projects.getChildAt(i)).contains("Sample Publication")) {
				projects.getChildAt(i).performClick();
			}
		}
		Activity collection = Robolectric.buildActivity(CollectionActivity.class, next(drawer.get(), CollectionActivity.class)).setup().get();
		drawer.pause().stop();
		// Stopping the drawer for the opened project must have queued a DISABLE intent; it is
		// delivered with start id 2.
		service.withIntent(proofing("dps.action.DISABLE_PROOFING")).startCommand(0, 2);
		// The closed socket's port is let go once its listener, woken in accept, has ended.
		CollectionActivityTest.awaitBackgroundWork();
		// A refused connection proves the listener closed its port instead of only stopping its
		// replies.
		assertThrows(ConnectException.class, () -> ask(port, "getDeviceName"));
		assertTrue(Start.runUntil(() -> Start.visibleTexts(collection.getWindow().getDecorView()).contains("A free HTML article")));
		// The stub server records which delivery the project was fetched from.
		assertEquals("preview_edge", StubServer.getLastDelivery());

		collection.onBackPressed();
		drawer.destroy();
		Activity list = Robolectric.buildActivity(PreflightDrawerActivity.class, next(collection, PreflightDrawerActivity.class)).setup().get();
		// Returning to the list enables proofing again, and a new service instance must answer on
		// the port it now registers.
		ProofingService again = Robolectric.buildService(ProofingService.class, proofing("dps.action.ENABLE_PROOFING")).create().startCommand(0, 1).get();
		assertEquals("author@example.com", ask(port(again), "getAccount"));
		assertTrue(Start.runUntil(() -> Start.visibleTexts(list.getWindow().getDecorView()).contains("Sample Publication")));

		list.findViewById(R.id.preflight_drawer_my_account).performClick();
		Activity profile = Robolectric.buildActivity(PreflightProfileActivity.class, next(list, PreflightProfileActivity.class)).setup().get();
		assertTrue(Start.visibleTexts(profile.getWindow().getDecorView()).contains("author@example.com"));
		profile.findViewById(R.id.sign_out).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the confirmed sign-out finish before the auth state and the profile's
		// finishing flag are checked.
		Start.settle(profile);
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		assertTrue(profile.isFinishing());
		// After sign-out the list's next started activity must be the sign-in screen.
		next(list, PreflightLoginActivity.class);
	}

	/**
	 * Idles the main looper first so that any posted startActivity call has run, then takes that
	 * intent from the queue and checks it targets the expected class. If nothing was started, the
	 * intent is null and the test errors on getComponent.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next intent the app sent to the proofing service, which has the given action. */
	private static Intent proofing(String action) {
		Intent intent = nextProofing();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The next intent the app sent to the proofing service, or null. */
	private static Intent nextProofing() {
		// Intents for other services are taken off the queue and dropped until a proofing intent
		// is found, so the queue is consumed. It returns null once the queue is empty.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !ProofingService.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** The port the service advertises over mDNS, where the desktop tool finds it. */
	private static int port(ProofingService service) throws Exception {
		// Reads the private listener by reflection; renaming that field in ProofingService breaks
		// this lookup.
		Field listener = ProofingService.class.getDeclaredField("_registrationListener");
		listener.setAccessible(true);
		return shadowOf((NsdManager) service.getSystemService(Context.NSD_SERVICE))
				.getRegisteredServiceInfo((NsdManager.RegistrationListener) listener.get(service)).getPort();
	}

	private static String ask(int port, String command) throws Exception {
		// The finally block closes the socket even if the write or read throws. readLine blocks
		// until the service replies or closes.
		Socket socket = new Socket("127.0.0.1", port);
		try {
			new PrintWriter(socket.getOutputStream(), true).println(command);
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		} finally {
			socket.close();
		}
	}
}

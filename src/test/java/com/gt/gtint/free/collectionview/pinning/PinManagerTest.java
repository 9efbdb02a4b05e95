/*
 * Pins a nested collection for offline reading through the real app and StubServer. The first test
 * stops the server so the pin fails. It follows the failure notification through
 * PinNotificationService to a new CollectionActivity and restarts the server in finally. It then
 * retries, checks the progress and completion notifications and the stored bytes, and unpins. The
 * helpers confirm the pin dialog, scan the posted notifications for a text, and read every file
 * under the app's external files directory so the test can compare bytes. The second test checks
 * that Back from an article restores the pin button and the refresh item.
 */
package com.gt.gtint.free.collectionview.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PinManagerTest {

	/**
	 * Resolved against the working directory; these are the files the server publishes, and the
	 * pinned copies must match them byte for byte.
	 */
	private static final String SAMPLE = "stubs/data/edge/publication/sample-publication/";

	@After
	public void tearDown() throws Exception {
		CollectionActivityTest.awaitBackgroundWork();
	}

	/**
	 * J14: the HUD's pin button on the nested collection's browse page pins it (articles and thumbnails on the
	 * device, progress and done notifications), unpins it, and retries a pin that failed for want of network
	 * from the page its failure notification opens.
	 */
	@Test
	public void pinButtonPinsUnpinsAndRetries() throws Exception {
		StubServer.start();
		// The nested collection's browse page, opened from its card on the start page.
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "More articles", "more");
		Start.settle(activity);
		// shown finds the PinView in the focused page; the pin button appears on a collection's
		// browse page.
		PinView pin = CollectionActivityTest.shown(activity, PinView.class);
		assertEquals(View.VISIBLE, pin.getVisibility());

		// No network: the pin fails and says so; its pin button, opened again from the notification, retries once the
		// server is back.
		final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server is stopped just before the try, so finally always restarts it, even when an
		// assertion fails; otherwise later tests would find no server.
		StubServer.stop();
		try {
			pin.performClick();
			assertTrue(Start.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Either failure text counts, since this test does not fix which of the two
					// the app posts for a failed download.
					return notified(notifications, activity.getString(R.string.pin_notification_no_internet))
							|| notified(notifications, activity.getString(R.string.pin_notification_content_not_found));
				}
			}));
			// A failed pin leaves the button unselected.
			assertFalse(pin.isSelected());

			// The reader leaves the app; the failure notification's tap opens it on the collection's browse page.
			Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
			// Pausing, stopping and destroying the activity acts out the reader leaving the app,
			// so the notification must start a new activity instead of reusing this one.
			instrumentation.callActivityOnPause(activity);
			instrumentation.callActivityOnStop(activity);
			instrumentation.callActivityOnDestroy(activity);
			// The notification's content intent is a PendingIntent; its shadow returns the saved
			// Intent, which the next line delivers to PinNotificationService by hand.
			Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
			Robolectric.buildService(PinNotificationService.class, tap).create().startCommand(0, 1);
			// The service answers by starting an activity, taken here from the application's queue
			// of started activities.
			Intent open = shadowOf(MainApplication.getApplication()).getNextStartedActivity();
			assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());
			final CollectionActivity opened = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
			// The new activity sets its focus asynchronously, so the test polls until "more", the
			// nested collection, is in focus.
			assertTrue(Start.runUntil(() -> "more".equals(CollectionActivityTest.focusName(opened))));
			Start.settle(opened);
			pin = CollectionActivityTest.shown(opened, PinView.class);
		} finally {
			StubServer.start();
		}
		// Back on the browse page with the server running, tapping the failed pin button and
		// confirming starts the pin again.
		unpinOrRetry(pin);
		assertTrue(Start.runUntil(pinned(pin, true)));

		// The pin started the notification service with a progress intent; delivering it by hand
		// lets the service post its notification as it would on a device.
		Intent progress = shadowOf(MainApplication.getApplication()).getNextStartedService();
		Robolectric.buildService(PinNotificationService.class, progress).create().startCommand(0, 1);
		// A notification must now exist under this id.
		assertNotNull(shadowOf(notifications).getNotification(111));
		assertTrue(notified(notifications, activity.getString(R.string.pin_notification_download_complete)));
		// Stored file names are not checked, only contents, so every file under the storage
		// directory is read and searched for each expected byte array.
		List<byte[]> stored = files(MainApplication.getAppContext().getExternalFilesDir(null), new ArrayList<byte[]>());
		for (String file : new String[] {"article/more-one/index.html", "article/more-two/index.html", "article/more-one/thumbnail.png"}) {
			assertTrue(file, contains(stored, Files.readAllBytes(new File(SAMPLE + file).toPath())));
		}

		// The button is now selected, so the same tap and confirmation unpin the collection.
		unpinOrRetry(pin);
		assertTrue(Start.runUntil(pinned(pin, false)));
	}

	/** J14: Back from one of its articles brings the nested collection's browse page back with its pin button and refresh. */
	@Test
	public void backFromAnArticleOffersPinAndRefreshAgain() throws Exception {
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "More articles", "more");
		CollectionActivityTest.openFromCard(activity, "More: first article", "more-one");
		// Once the article is in focus, no pin button is shown.
		assertTrue(Start.runUntil(() -> CollectionActivityTest.shown(activity, PinView.class) == null));

		// Both down and up are sent so the activity handles a whole Back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(Start.runUntil(() -> "more".equals(CollectionActivityTest.focusName(activity))
				&& CollectionActivityTest.shown(activity, PinView.class) != null
				&& ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh_button).isVisible()));
	}

	/** Taps the pinned (or failed) collection's pin button and confirms the dialog. */
	private static void unpinOrRetry(PinView pin) {
		// The first idle runs the click handler that shows the dialog; the second runs the work
		// the positive button starts.
		pin.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives Start.runUntil a condition to poll until the pin button's selected state equals the
	 * expected one.
	 */
	private static Callable<Boolean> pinned(final PinView pin, final boolean selected) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pin.isSelected() == selected;
			}
		};
	}

	private static boolean notified(NotificationManager notifications, String text) {
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			// String.valueOf turns the CharSequence content text into a String, so that equals
			// compares text.
			if (text.equals(String.valueOf(shadowOf(notification).getContentText()))) {
				return true;
			}
		}
		return false;
	}

	private static List<byte[]> files(File dir, List<byte[]> contents) throws Exception {
		// Walks the tree depth first and collects the bytes of every regular file; order does not
		// matter, because contains searches the whole list.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				files(file, contents);
			} else {
				contents.add(Files.readAllBytes(file.toPath()));
			}
		}
		return contents;
	}

	private static boolean contains(List<byte[]> contents, byte[] wanted) {
		for (byte[] content : contents) {
			// Arrays.equals compares contents; a plain List.contains would compare array
			// references and never match a fresh read.
			if (Arrays.equals(content, wanted)) {
				return true;
			}
		}
		return false;
	}
}

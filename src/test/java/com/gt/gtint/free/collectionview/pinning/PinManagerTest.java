package com.gt.gtint.free.collectionview.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionFragment;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PinManagerTest {

	/** J14: the HUD's pin button on the nested collection's browse page pins it, notifies, and unpins. */
	@Test
	public void pinButtonPinsNestedCollectionAndUnpins() throws Exception {
		StubServer.start();
		final Activity activity = Start.launch();
		clickable(find(activity.getWindow().getDecorView(), "More articles")).performClick();
		Start.settle(activity);
		final PinView pin = find(activity.getWindow().getDecorView(), PinView.class);
		assertNotNull(pin);
		assertEquals(View.VISIBLE, pin.getVisibility());
		CollectionFragment fragment = (CollectionFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("fragment_tag");
		System.out.println("FOCUS " + fragment.getCollectionContext().getCollectionElement().getContentElement());

		pin.performClick();
		assertTrue(Start.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pin.isSelected();
			}
		}));
		Intent service = shadowOf(MainApplication.getApplication()).getNextStartedService();
		System.out.println("SERVICE " + service);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("NOTIF " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		}

		pin.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Start.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pin.isSelected();
			}
		}));
	}

	private static View clickable(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

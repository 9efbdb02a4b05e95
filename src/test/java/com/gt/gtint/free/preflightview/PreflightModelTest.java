package com.gt.gtint.free.preflightview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PreflightModelTest {

	/** J16: sign in, the permitted projects listed, one opened, access revoked, profile and sign-out. */
	@Test
	public void signInListOpenRevokeAndSignOut() throws Exception {
		StubServer.start();
		Activity login = Robolectric.buildActivity(PreflightLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_adobe_id)).setText("author@example.com");
		((EditText) login.findViewById(R.id.login_access_token)).setText("sample-preview-token");
		login.findViewById(R.id.login_button).performClick();
		final Activity drawer = Robolectric.buildActivity(PreflightDrawerActivity.class, next(login, PreflightDrawerActivity.class)).setup().get();
		assertTrue(Start.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Start.visibleTexts(drawer.getWindow().getDecorView()).contains("Sample Publication");
			}
		}));
		assertTrue(Start.visibleTexts(drawer.getWindow().getDecorView()).contains("Sample Account"));
		assertFalse(Start.visibleTexts(drawer.getWindow().getDecorView()).contains("Hidden Publication"));

		RecyclerView projects = (RecyclerView) drawer.findViewById(R.id.projects_recycler_view);
		for (int i = 0; i < projects.getChildCount(); i++) {
			if (Start.visibleTexts(projects.getChildAt(i)).contains("Sample Publication")) {
				projects.getChildAt(i).performClick();
			}
		}
		Intent open = next(drawer, CollectionActivity.class);
		assertEquals("sample-publication", open.getStringExtra(PreflightNavigator.PUBLICATION_KEY));
		Activity collection = Robolectric.buildActivity(CollectionActivity.class, open).setup().get();
		Start.settle(collection);
		assertTrue(Start.visibleTexts(collection.getWindow().getDecorView()).contains("A free HTML article"));

		// The server revokes every permission of the session's user (the stand-in's revoked token).
		final PreflightModel model = MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class);
		assertTrue(model.isPublicationViewPermitted("sample-publication"));
		AdobeUXAuthManager.getSharedAuthManager().login("author@example.com", "author@example.com", "revoked-preview-token");
		model.refreshAccounts();
		assertTrue(Start.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !model.isPublicationViewPermitted("sample-publication");
			}
		}));
		model.showRevokeAccessPrompt(collection);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(collection, PreflightDrawerActivity.class);

		drawer.findViewById(R.id.preflight_drawer_my_account).performClick();
		Activity profile = Robolectric.buildActivity(PreflightProfileActivity.class, next(drawer, PreflightProfileActivity.class)).setup().get();
		assertTrue(Start.visibleTexts(profile.getWindow().getDecorView()).contains("author@example.com"));
		profile.findViewById(R.id.sign_out).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle(profile);
		assertFalse(AdobeAuthManager.sharedAuthManager().isAuthenticated());
		assertTrue(profile.isFinishing());
		next(drawer, PreflightLoginActivity.class);
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

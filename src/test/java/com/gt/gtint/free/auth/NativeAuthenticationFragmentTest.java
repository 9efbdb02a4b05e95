/*
 * Takes one account through a session from the drawer. A wrong password must leave the native
 * dialog open with the failure text, and the right one must dismiss it. After signing out, the
 * Sign In entry must open the dialog again. The waits use Start.runUntil, which keeps background
 * threads going while it polls.
 */
package com.gt.gtint.free.auth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.gt.gtint.free.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAuthenticationFragmentTest
{
	/** J11: sign in from the drawer (a wrong password first shows the error), then sign out. */
	@Test
	public void signsInAndOutFromTheDrawer() throws Exception
	{
		StubServer.start();
		final Activity activity = Start.launch();

		SignInSteps.tapDrawerItem(activity, "Sign In");
		final View dialog = SignInSteps.submitNativeSignIn(activity, SignInSteps.EMAIL, "wrong-password");
		assertTrue(Start.runUntil(() -> SignInSteps.findText(dialog, "Sign-in failed. Please check your account details.") != null));

		SignInSteps.submitNativeSignIn(activity, SignInSteps.EMAIL, SignInSteps.PASSWORD);
		// The fragment tag disappearing is the sign that the dialog closed after a successful
		// sign-in.
		assertTrue(Start.runUntil(() -> activity.getFragmentManager().findFragmentByTag("NativeAuthenticationFragment") == null));

		SignInSteps.tapDrawerItem(activity, "Sign Out");
		SignInSteps.tapDrawerItem(activity, "Sign In");
		assertNotNull(activity.getFragmentManager().findFragmentByTag("NativeAuthenticationFragment"));
	}
}

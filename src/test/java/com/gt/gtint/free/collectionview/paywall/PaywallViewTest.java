/*
 * Drives the running app against the local StubServer through a protected article. The test
 * launches the start page and opens the article from its card. It finds the paywall as the
 * grandparent of the title text, tries a purchase, then signs in from the paywall. Last, it reads
 * the article page the app loaded from disk. Every wait polls the main looper through the Start
 * helpers, and tearDown waits for background work so the next test does not inherit running tasks.
 */
package com.gt.gtint.free.collectionview.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.gt.gtint.free.Start;
import com.gt.gtint.free.auth.SignInSteps;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaywallViewTest
{
	@After
	public void tearDown() throws Exception
	{
		// Waiting here stops downloads and sign-in calls started by this test from running on into
		// the next test's app state.
		CollectionActivityTest.awaitBackgroundWork();
	}

	/**
	 * J12: the protected article shows the paywall with its offer, and no content; buying answers unpaid;
	 * the reader entitled on the server signs in from the paywall, which then goes away, and the article's
	 * content (whose manifest the stand-in serves only with a valid x-es-* ticket) loads its index.html.
	 */
	@Test
	public void protectedArticleOpensAfterSignInOnly() throws Exception
	{
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "A protected article", "protected-article");
		Start.settle(activity);
		// The title text sits two levels inside the paywall, so its parent's parent is taken as
		// the paywall; the next assertion checks that the layout holds.
		final View paywall = (View) SignInSteps.findText(activity.getWindow().getDecorView(), "A protected article").getParent().getParent();
		assertTrue(paywall instanceof PaywallView);
		assertTrue(Start.visibleTexts(paywall).containsAll(java.util.Arrays.asList("Premium", "$1.99")));
		final View article = (View) paywall.getParent();
		// The article container has no loaded page yet: while the paywall shows, no content has
		// been loaded behind it.
		assertNull(SignInSteps.loadedPage(article));

		((View) SignInSteps.findText(paywall, "$1.99").getParent()).performClick();
		// Under Robolectric the purchase ends in an alert, and the test compares its message;
		// runUntil polls until that alert exists and carries that text.
		assertTrue(Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "In-app purchases are not available on this device."
				.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Start.settle(activity);
		// After the alert is dismissed the paywall is still visible, because the failed purchase
		// granted nothing.
		assertEquals(View.VISIBLE, paywall.getVisibility());

		SignInSteps.findText(paywall, "Already a subscriber? Sign in").performClick();
		SignInSteps.submitNativeSignIn(activity, SignInSteps.EMAIL, SignInSteps.PASSWORD);
		// Hiding the paywall and loading the page happen one after the other and asynchronously,
		// so each gets its own poll.
		assertTrue(Start.runUntil(() -> paywall.getVisibility() == View.GONE));
		assertTrue(Start.runUntil(() -> SignInSteps.loadedPage(article) != null));
		// The last loaded URL is a file URI, and reading that file checks the content the app
		// actually received, not only that some page was loaded.
		final String page = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(SignInSteps.loadedPage(article)).getLastLoadedUrl()))), "UTF-8");
		assertTrue(page, page.contains("Only readers entitled to the premium product see this text."));
	}
}

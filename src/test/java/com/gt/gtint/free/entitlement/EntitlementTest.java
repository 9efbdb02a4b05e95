/*
 * Builds Entitlement objects from descriptors with a chosen timeStamp and duration to check
 * isExpired. It then persists an expired one and launches the app to check that a protected
 * article is still gated. tearDown waits for background work, so work started by the launch
 * finishes before the next test.
 */
package com.gt.gtint.free.entitlement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.Start;
import com.gt.gtint.free.auth.SignInSteps;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest
{
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@After
	public void tearDown() throws Exception
	{
		CollectionActivityTest.awaitBackgroundWork();
	}

	/** A ticket counts until timeStamp + duration; with a stored expired one the protected article opens behind the paywall. */
	@Test
	public void anExpiredTicketIsNoEntitlement() throws Exception
	{
		StubServer.start();
		// Issued half a day ago with a duration of one day, so it stays valid for another half
		// day.
		assertFalse(entitlement(System.currentTimeMillis() - DAY / 2, DAY).isExpired());
		// Issued two days ago with a duration of one day, so it ended a day ago.
		final Entitlement expired = entitlement(System.currentTimeMillis() - 2 * DAY, DAY);
		assertTrue(expired.isExpired());
		expired.persist();

		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.tapCard(activity, "A protected article");
		// The sign-in prompt appearing in the window shows that the article opened behind the
		// paywall and not in full.
		assertTrue(Start.runUntil(() -> SignInSteps.findText(activity.getWindow().getDecorView(), "Already a subscriber? Sign in") != null));
	}

	private static Entitlement entitlement(long timeStamp, long duration)
	{
		final EntitlementDescriptor descriptor = new EntitlementDescriptor();
		descriptor.productId = "com.gt.sample.premium";
		descriptor.accessTicket = "productId=com.gt.sample.premium&subscriberId=reader-0001&timeStamp=" + timeStamp + "&duration=" + duration;
		descriptor.signature = "not-checked-here";
		descriptor.signingKeyId = "sample-key-1";
		descriptor.timeStamp = timeStamp;
		descriptor.duration = duration;
		return new Entitlement(descriptor);
	}
}

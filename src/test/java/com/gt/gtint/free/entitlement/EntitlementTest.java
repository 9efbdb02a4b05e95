package com.gt.gtint.free.entitlement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gt.gtint.free.Start;
import com.gt.gtint.free.auth.SignInSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntitlementTest
{
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** A ticket counts until timeStamp + duration; a stored expired one opens no paywall at start. */
	@Test
	public void anExpiredTicketIsNoEntitlement() throws Exception
	{
		StubServer.start();
		assertFalse(entitlement(System.currentTimeMillis() - DAY / 2, DAY).isExpired());
		final Entitlement expired = entitlement(System.currentTimeMillis() - 2 * DAY, DAY);
		assertTrue(expired.isExpired());
		expired.persist();

		final Activity activity = Start.launch();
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

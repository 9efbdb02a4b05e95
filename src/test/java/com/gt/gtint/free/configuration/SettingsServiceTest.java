/*
 * Checks that SettingsService fetches the delivery, entitlement, logging and auth endpoints from
 * StubServer at start and stores them in the "ConfigurationPrefs" preferences. It also checks that
 * a newly built Dagger graph reads the endpoints back from that cache when the server is down, and
 * that with the cache cleared and no server the lookup throws IOException. The server is restarted
 * in finally so later tests find it running.
 */
package com.gt.gtint.free.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.gt.gtint.free.AppModule;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.utils.SharedPreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import dagger.ObjectGraph;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

	/** J0: the endpoints are fetched at start and cached; a later start without the server uses the cache. */
	@Test
	public void fetchesAndCachesTheEndpointsAndUsesTheCacheOffline() throws Exception {
		StubServer.start();
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		SettingsService settings = graph.get(SettingsService.class);
		final SharedPreferences prefs = new SharedPreferencesFactory(MainApplication.getAppContext())
				.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
		// The fetch runs in the background, and the "edge" key appearing shows the cache has been
		// written.
		assertTrue(Start.runUntil(() -> prefs.contains("edge")));
		assertEquals(StubServer.BASE_URL + "/edge", settings.getDeliveryEndpoint());
		assertEquals(StubServer.BASE_URL + "/entitlement", settings.getEntitlementEndpoint());
		assertEquals(StubServer.BASE_URL + "/logging", settings.getLoggingEndpoint());
		assertEquals(StubServer.BASE_URL + "/amas", settings.getAuthEndpoint());

		StubServer.stop();
		try {
			// A new graph makes a new SettingsService that has no memory of the first, so only the
			// preferences can supply the endpoint.
			SettingsService offline = newStart().get(SettingsService.class);
			assertEquals(StubServer.BASE_URL + "/edge", offline.getDeliveryEndpoint());

			// commit writes at once, so the next graph sees empty preferences.
			prefs.edit().clear().commit();
			try {
				newStart().get(SettingsService.class).getDeliveryEndpoint();
				// Reaching this line means an endpoint came back with neither a server nor a
				// cache.
				fail("No endpoints offline without a cache");
			} catch (IOException expected) {
			}
		} finally {
			StubServer.start();
		}
	}

	/** A new graph, as the app builds at its next start (the preferences stay). */
	private static ObjectGraph newStart() {
		return ObjectGraph.create(new AppModule(MainApplication.getApplication()));
	}
}

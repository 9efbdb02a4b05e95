/*
 * Checks the permission filter's other branch: an admin account signed in against the stub server
 * keeps every project, including the one the preview test's account never sees. Loading is
 * asynchronous, so the test polls the model until accounts arrive, then expects exactly two
 * projects sorted by title.
 */
package com.gt.gtint.free.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.model.preflight.PreflightPublication;
import com.gt.gtint.free.preflightview.PreflightModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AmasParserTest {

	/** The permission filter keeps every project of a master_admin account, sorted by title (the other branch: PreflightModelTest). */
	@Test
	public void masterAdminKeepsEveryProjectSorted() throws Exception {
		StubServer.start();
		// The stub server's answer for this sign-in is what the permission filter sees.
		AdobeUXAuthManager.getSharedAuthManager().login("admin@example.com", "admin@example.com", "admin-preview-token");
		final PreflightModel model = MainApplication.getApplication().getApplicationGraph().get(PreflightModel.class);
		model.refreshAccounts();
		// refreshAccounts returns before the accounts arrive; polling until the list is non-null
		// and non-empty avoids reading a null or partial model.
		assertTrue(Start.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return model.getAccounts() != null && !model.getAccounts().isEmpty();
			}
		}));
		List<PreflightPublication> publications = model.getAccounts().get(0).getPublications();
		assertEquals(2, publications.size());
		// "Hidden" sorts before "Sample", so this order shows the list is sorted by title and not
		// kept in server order.
		assertEquals("Hidden Publication", publications.get(0).getTitle());
		assertEquals("Sample Publication", publications.get(1).getTitle());
	}
}

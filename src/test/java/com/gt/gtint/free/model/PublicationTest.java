/*
 * Starts the app against the stub server, then stops the server and clears every in-memory model
 * object, so the publication must be read back from storage. It checks the publication, its
 * top-level collection, the layout, and each element with its card template. It also checks that a
 * second launch shows a PDF article's card. A separate test checks that persist reports failure on
 * every attempt for an Entity that has no table.
 */
package com.gt.gtint.free.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.persistence.ModelObjectCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The start-up update check and refresh: the publication and its top-level collection, persisted and read back. */
@RunWith(RobolectricTestRunner.class)
public class PublicationTest {

	@After
	public void tearDown() throws Exception {
		CollectionActivityTest.awaitBackgroundWork();
	}

	@Test
	public void startPersistsThePublicationAndASecondStartReadsItBackWithoutTheServer() throws Exception {
		StubServer.start();
		Start.launch();

		// a second start: no server, no objects in memory
		StubServer.stop();
		// Empties the model object cache and drops the current publication, so nothing read below
		// can come from memory.
		MainApplication.getApplication().getApplicationGraph().get(ModelObjectCache.class).clearAll();
		MainApplication.setPublication(null);

		final Publication publication = MainApplication.getPublication().getCurrent();
		assertFalse(publication.isShell());
		assertEquals("sample-publication", publication.getName());
		final Collection top = (Collection) publication.getTopLevelContent().getContentElement();
		assertEquals("top", top.getName());
		assertEquals("grid", top.getLayout().getName());
		// The grid layout declares three card templates.
		assertEquals(3, top.getLayout().getCardTemplates().size());
		final List<String> elements = new ArrayList<>();
		for (CollectionElement element : top.getLeadingChunk().getElements()) {
			elements.add(element.getContentElement().getType() + " " + element.getContentElement().getName()
					+ " " + element.getCardTemplate().getName());
		}
		// Each entry is the element's type, name and card template, in the order of the leading
		// chunk.
		assertEquals("[Article free-html standard, Article pdf-article standard, Article protected-article standard, "
				+ "Article metered-article standard, FilteredCollection more standard, Banner web-banner wide, "
				+ "DynamicBanner html-banner html]", elements.toString());

		// Launched with the server stopped, so the visible card text must come from what was
		// persisted.
		final Activity second = Start.launch();
		assertTrue(Start.visibleTexts(second.getWindow().getDecorView()).contains("A PDF article"));
	}

	/** A write that failed is tried again by the next persist (a bare Entity shell has no table to write to). */
	@Test
	public void aFailedPersistIsTriedAgain() {
		final Entity<?> shell = new Entity<>();
		// Two attempts: the second must throw as well, which shows the failed write was not
		// treated as done.
		for (int attempt = 1; attempt <= 2; attempt++) {
			try {
				shell.persist();
				fail("persist " + attempt + " wrote nothing and reported no failure");
			} catch (SQLException expected) {
			}
		}
	}
}

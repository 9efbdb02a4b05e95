/*
 * Runs the app's article download list end to end for three articles of the stub publication. One
 * completes, one fails and is reported to the logging endpoint, and one is cancelled right after
 * start. The static helpers are shared with other tests. They launch the app with card prefetch
 * off, find an article's element among all stored CollectionElements, build the list through the
 * graph's OperationFactory, and run an operation until isDone.
 */
package com.gt.gtint.free.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.joins.CollectionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The operation framework through the article download job: the update-and-download OperationList runs the update
 * list and the download-and-parse OperationBucket (of a download list and a shared-resources list).
 */
@RunWith(RobolectricTestRunner.class)
public class OperationListTest {

	@Test
	public void downloadsAnArticleThroughItsListsAndBucket() throws Exception {
		CollectionElement element = launchAndFind("pdf-article");
		OperationList list = createDownloadList(element);
		run(list);

		// The list ends COMPLETED, and the article is then both installed and parsed.
		assertEquals(OperationState.COMPLETED, list.getState());
		DynamicContent article = (DynamicContent) element.getContentElement();
		assertTrue(article.isInstalled() && article.isParsed());
	}

	/** Also J22: the failed manifest download is posted to the logging endpoint. */
	@Test
	public void aFailingChildFailsItsListAndIsLoggedRemotely() throws Exception {
		CollectionElement element = launchAndFind("protected-article");
		OperationList list = createDownloadList(element);
		run(list);

		// A failed child leaves the list FAILED, with a throwable set on the list.
		assertEquals(OperationState.FAILED, list.getState());
		assertNotNull(list.getThrowable());
		// The remote log post may arrive after the list is done, so the stub's log entries are
		// polled until one names both the error type and the article.
		assertTrue(Start.runUntil(() -> StubServer.getLogEntries().stream()
				.anyMatch(entry -> entry.contains("\"ArticleDownloadError\"") && entry.contains("protected-article"))));
	}

	@Test
	public void cancelStopsTheList() throws Exception {
		CollectionElement element = launchAndFind("metered-article");
		final OperationList list = createDownloadList(element);
		list.start();
		// cancelled at once: its steps fetch over HTTP, so it is stopped before it is done
		list.cancel();
		// isDone also becomes true after a cancel, so the same polling waits for it.
		assertTrue(Start.runUntil(list::isDone));

		assertEquals(OperationState.CANCELLED, list.getState());
		// After the cancel the article is not installed.
		assertFalse(((DynamicContent) element.getContentElement()).isInstalled());
	}

	/** Starts the app (without card prefetch) and finds the top collection's element of the named article. */
	public static CollectionElement launchAndFind(String articleName) throws Exception {
		StubServer.start();
		// With card prefetch off, the app fetches no card content on its own while a test drives
		// the download.
		PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext()).edit()
				.putBoolean("DisableCardPrefetch", true).commit();
		Start.launch();
		return find(articleName);
	}

	/** The top collection's element of the named article, once the app has started. */
	public static CollectionElement find(String articleName) throws Exception {
		// Scans every persisted CollectionElement, not only those of the top collection. The first
		// element whose content has the given name is returned.
		for (CollectionElement element : CollectionElement.getDao().queryForAll()) {
			ContentElement<?> content = element.getContentElement();
			// Elements with null content are skipped.
			if (content != null && articleName.equals(content.getName())) {
				return element;
			}
		}
		throw new AssertionError("No collection element for " + articleName);
	}

	/** Starts the operation and runs the app's main looper until it is done. */
	public static void run(Operation<?> operation) throws Exception {
		operation.start();
		assertTrue(Start.runUntil(operation::isDone));
	}

	/** The article download job's list, as the app builds it. */
	public static OperationList createDownloadList(CollectionElement element) {
		// The content must be a DynamicContent, or the cast throws ClassCastException.
		return MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
				.createDynamicContentUpdateAndDownloadOperationList(element.getCollection(), element,
						(DynamicContent) element.getContentElement(), false);
	}
}

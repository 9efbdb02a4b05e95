/*
 * Exercises the purge manager on real downloads: each test puts a sparse file into a content root
 * so the measured size exceeds the cache limit, reports the new size to the manager, then polls
 * until the background purge has deleted it. The first test gives its three downloads distinct
 * last-accessed times and pins the oldest with a purge blocker, so it can check both the eviction
 * order and that only enough content is removed. The second test pins and then unpins a
 * collection's browse page so that it becomes purgeable.
 */
package com.gt.gtint.free.operation.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationListTest;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.model.joins.CollectionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class PurgeManagerTest {

	/** J21: over the cache limit, the least recently used unpinned content goes first, and only as much as needed. */
	@Test
	public void purgesTheOldestUnpinnedContentFirst() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		// The returned element is discarded; the call is made only for the state it leaves before
		// the downloads below look up their articles.
		OperationListTest.launchAndFind("free-html");
		// Access times 1000 < 2000 < 3000 make this the least recently used item, then big, then
		// newest. With this one pinned, big becomes the first eviction candidate.
		DynamicContent pinnedOldest = download("free-html", 1000);
		DynamicContent big = download("metered-article", 2000);
		DynamicContent newest = download("pdf-article", 3000);
		PurgeManager purgeManager = graph.get(PurgeManager.class);
		// The blocker keeps this content out of the purge even though it is the oldest, so the
		// test can tell pin handling apart from plain age order.
		purgeManager.registerPurgeBlocker(pinnedOldest, "pin", true);

		// A sparse file takes the measured content over the cache limit without using the disk.
		final File bigFile = new File(big.getRoot(), "big.bin");
		try (RandomAccessFile file = new RandomAccessFile(bigFile, "rw")) {
			// 600,000,000 bytes of logical length. The file is sparse, so it counts toward the
			// measured size without filling the test machine's disk.
			file.setLength(600L * 1000 * 1000);
		}
		// The purge runs in the background after this call rather than inside it, which is why the
		// assertions poll for the file to disappear.
		purgeManager.updatePurgeableSize(big);

		// runUntil returns false if the condition never becomes true, so a purge that never runs
		// fails here instead of hanging the test.
		assertTrue(Start.runUntil(() -> !bigFile.exists()));
		// The whole content root is removed, not just the oversized file.
		assertFalse(big.getRoot().exists());
		assertTrue(new File(pinnedOldest.getRoot(), "manifest.xml").exists());
		// The newest content survives because deleting big alone brings the cache back under the
		// limit, which shows the manager stops once it is no longer over.
		assertTrue(new File(newest.getRoot(), "manifest.xml").exists());
	}

	/** An unpinned collection whose browse page was downloaded is purged when the cache is over its limit. */
	@Test
	public void purgesAnUnpinnedDownloadedCollection() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		OperationFactory factory = graph.get(OperationFactory.class);
		FilteredCollection more = (FilteredCollection) OperationListTest.launchAndFind("more").getContentElement();
		// Pinning downloads the browse page, so the collection has something on disk before it is
		// unpinned and becomes eligible for purging.
		OperationListTest.run(factory.createPinCollectionBrowsePageOperation(more, null));
		assertTrue(more.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE));
		OperationListTest.run(factory.createUnpinCollectionOperation(more));

		// a sparse file stands for the browse page's images, over the cache limit
		assertTrue(more.getRoot().isDirectory() || more.getRoot().mkdirs());
		final File bigFile = new File(more.getRoot(), "big.bin");
		try (RandomAccessFile file = new RandomAccessFile(bigFile, "rw")) {
			file.setLength(600L * 1000 * 1000);
		}
		graph.get(PurgeManager.class).updatePurgeableSize(more);

		assertTrue(Start.runUntil(() -> !bigFile.exists()));
		// Purging the collection resets its download state to NOTHING, in addition to deleting the
		// files.
		assertTrue(more.isDownloaded(FilteredCollection.DownloadPart.NOTHING));
	}

	/**
	 * Downloads one article through an operation list, requires the list to finish COMPLETED, then
	 * overwrites its last-accessed time so the caller controls the order in which articles are
	 * purged.
	 */
	private static DynamicContent download(String articleName, long lastAccessedTime) throws Exception {
		CollectionElement element = OperationListTest.find(articleName);
		OperationList list = OperationListTest.createDownloadList(element);
		OperationListTest.run(list);
		assertEquals(OperationState.COMPLETED, list.getState());
		DynamicContent article = (DynamicContent) element.getContentElement();
		MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
				.createUpdateAccessedTimeOperation(article, lastAccessedTime).run();
		return article;
	}
}

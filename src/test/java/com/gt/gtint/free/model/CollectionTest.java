/*
 * Exercises paging of the "more" collection. Its leading chunk first holds one of two elements. A
 * find-element load reaches the second page as its own chunk, and loading the next page completes
 * the leading chunk. Further tests check that elements loaded before the leading chunk is first
 * read are not counted twice, and that a refused update does not keep the collection locked. names
 * turns a chunk into a list of element names for comparison.
 */
package com.gt.gtint.free.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gt.gtint.free.TopLevel;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.collectionview.controller.LoadAt;
import com.gt.gtint.free.collectionview.controller.LoadAtTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Paging of a collection's elements (the nested view "more" is served one element per page). */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Test
	public void findsAnElementOnALaterPageAndLoadsTheNextPage() throws Throwable {
		final CollectionElement element = TopLevel.elements().get("more");
		// as the browse view does for a collection without cards yet
		((Collection) element.getContentElement()).refresh().waitForCompletion();
		final Collection more = (Collection) element.getContentElement();
		assertTrue(more.isPinnable());
		final ISignalingPagedChunk first = more.getLeadingChunk();
		assertEquals("[more-one]", names(first));
		// totalSize counts both elements even though only one has been loaded, so the chunk is not
		// complete.
		assertEquals(2, first.totalSize());
		assertFalse(first.isComplete());

		// Finding more-two loads the page that holds it as a separate chunk, and that chunk's
		// previous page is set.
		final ISignalingPagedChunk found = more.getChunks().loadAt(new LoadAtTarget(LoadAt.Type.LOAD_VIA_FIND_ELEMENT,
				new LoadAt.Target(LoadAt.TargetType.ARTICLE, "more-two")));
		assertEquals("[more-two]", names(found));
		assertNotNull(found.getPrevPage());

		// The next page is appended to the leading chunk, which then holds both elements and is
		// complete.
		more.loadMoreElements(first, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
		assertEquals("[more-one, more-two]", names(more.getLeadingChunk()));
		assertTrue(more.getLeadingChunk().isComplete());
	}

	/** Elements the wrapped chunk adds before the filtered chunk is first read are listed once. */
	@Test
	public void elementsLoadedBeforeTheFirstReadAreListedOnce() throws Throwable {
		final CollectionElement element = TopLevel.elements().get("more");
		((Collection) element.getContentElement()).refresh().waitForCompletion();
		final Collection more = (Collection) element.getContentElement();
		// not read before the next page comes in
		final ISignalingPagedChunk first = more.getLeadingChunk();

		more.loadMoreElements(first, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
		assertEquals("[more-one, more-two]", names(more.getLeadingChunk()));
		// currentSize is 2, not 3, so more-one was not added a second time.
		assertEquals(2, more.getLeadingChunk().currentSize());
	}

	/** An update refused for want of the modification key gives the collection's write lock back. */
	@Test
	public void aRefusedUpdateLeavesTheCollectionReadable() throws Throwable {
		final Collection more = (Collection) TopLevel.elements().get("more").getContentElement();
		try {
			// A null modification key makes updateWith throw IllegalArgumentException.
			more.updateWith(null, this, new CollectionDescriptor(), true);
			fail("updated without the modification key");
		} catch (IllegalArgumentException expected) {
		}
		// read from another thread: the write lock is reentrant for this one
		assertEquals("more", Executors.newSingleThreadExecutor().submit(more::getName).get(5, TimeUnit.SECONDS));
	}

	/**
	 * Names in chunk order, formatted by List.toString, for example "[more-one, more-two]".
	 */
	private static String names(ISignalingPagedChunk chunk) {
		final List<String> names = new ArrayList<>();
		for (CollectionElement element : chunk.getElements()) {
			names.add(element.getContentElement().getName());
		}
		return names.toString();
	}
}

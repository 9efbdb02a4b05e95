package com.gt.gtint.free.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.TopLevel;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.collectionview.controller.LoadAt;
import com.gt.gtint.free.collectionview.controller.LoadAtTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
		assertEquals(2, first.totalSize());
		assertFalse(first.isComplete());

		final ISignalingPagedChunk found = more.getChunks().loadAt(new LoadAtTarget(LoadAt.Type.LOAD_VIA_FIND_ELEMENT,
				new LoadAt.Target(LoadAt.TargetType.ARTICLE, "more-two")));
		assertEquals("[more-two]", names(found));
		assertNotNull(found.getPrevPage());

		more.loadMoreElements(first, ISignalingPagedChunk.LoadMoreOption.NEXT).waitForCompletion();
		assertEquals("[more-one, more-two]", names(more.getLeadingChunk()));
		assertTrue(more.getLeadingChunk().isComplete());
	}

	private static String names(ISignalingPagedChunk chunk) {
		final List<String> names = new ArrayList<>();
		for (CollectionElement element : chunk.getElements()) {
			names.add(element.getContentElement().getName());
		}
		return names.toString();
	}
}

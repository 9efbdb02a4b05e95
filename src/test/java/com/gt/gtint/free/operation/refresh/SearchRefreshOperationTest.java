/*
 * Builds search collections the way the viewer does for a typed term: it fills a shell collection
 * descriptor whose self link is the publication's search link with the term substituted, and
 * refreshes it against the stub server. A matching term must list exactly two articles, in server
 * order. A term with no matches must leave the refresh operation FAILED with the no-results error
 * code instead of throwing to the test.
 */
package com.gt.gtint.free.operation.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.TopLevel;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.exceptions.ModelObjectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A search collection (built as CollectionViewController does for a search term) refreshed from the publication's search link. */
@RunWith(RobolectricTestRunner.class)
public class SearchRefreshOperationTest {

	@Test
	public void searchListsTheMatchingArticlesAndAnEmptyResultFails() throws Exception {
		// The result is discarded; the call runs for the state it leaves before the current
		// publication is read.
		TopLevel.elements();
		final Publication publication = MainApplication.getPublication().getCurrent();
		assertTrue(publication.isSearchEnabled());

		final Collection found = search(publication, "FREE");
		assertEquals(OperationState.COMPLETED, refresh(found).getState());
		final List<String> names = new ArrayList<>();
		for (CollectionElement element : found.getLeadingChunk().getElements()) {
			names.add(element.getContentElement().getName());
		}
		// Comparing the list's string form checks both which articles are present and their order.
		assertEquals("[free-html, metered-article]", names.toString());

		final Operation<?> none = refresh(search(publication, "no such words"));
		assertEquals(OperationState.FAILED, none.getState());
		// The failure is read from the operation's throwable, which must be a ModelObjectException
		// carrying the no-results code.
		assertEquals(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, ((ModelObjectException) none.getThrowable()).getErrorCode());
	}

	private static Collection search(Publication publication, String term) throws Exception {
		final CollectionDescriptor descriptor = new CollectionDescriptor();
		// As a shell, the collection starts without content; the refresh fills it from selfHref.
		descriptor.isShell = true;
		descriptor.isSearch = true;
		descriptor.searchKeyword = term;
		// Name and entity id both derive from the term, so two different terms never share a
		// collection entity.
		descriptor.name = "search:" + term;
		descriptor.entityId = descriptor.name;
		// Uri.encode percent-escapes the spaces in terms such as "no such words" before the term
		// replaces the {searchTerm} placeholder in the link.
		descriptor.selfHref = publication.getSearchHref().replace("{searchTerm}", android.net.Uri.encode(term));
		return MainApplication.getApplication().getApplicationGraph().get(EntityFactory.class).createSearch(descriptor);
	}

	/**
	 * Runs the refresh to completion and returns the operation whether it succeeded or failed, so
	 * callers can assert on its state and throwable.
	 */
	private static Operation<?> refresh(Collection search) throws Exception {
		final Operation<?> operation = search.refresh();
		try {
			// waitForCompletion throws when the operation fails; without the catch, the no-results
			// case would end the test before its assertions run.
			operation.waitForCompletion();
		} catch (Exception e) {
			// a failed refresh is looked at through its operation
		}
		return operation;
	}
}

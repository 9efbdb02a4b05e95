/*
 * Runs the publication refresh and the top-level update check synchronously, waiting on each task.
 * It then returns the elements of the top-level collection's leading chunk, keyed by content name.
 */
package com.gt.gtint.free;

import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.StubServer;

/** Test helper: the start-up update check without the UI (as CollectionViewController runs it). */
public final class TopLevel {
	private TopLevel() {
	}

	/** Refreshes the publication and checks its top-level collection for an update; its elements by name. */
	public static Map<String, CollectionElement> elements() throws Exception {
		if (Boolean.getBoolean("start.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer.start();
		MainApplication.getPublication().getCurrent().refresh().waitForCompletion();
		final CollectionElement top = MainApplication.getPublication().getCurrent().getTopLevelContent();
		top.getUnversionedReference().checkForUpdate(true, false).waitForCompletion();
		// Keeps chunk order; a repeated name keeps its first position but holds the later element.
		final Map<String, CollectionElement> elements = new LinkedHashMap<>();
		// The top-level content element is cast to Collection, so any other kind throws here; only
		// the leading chunk is read.
		for (CollectionElement element : ((com.gt.gtint.free.model.Collection) top.getContentElement()).getLeadingChunk().getElements()) {
			elements.put(element.getContentElement().getName(), element);
		}
		return elements;
	}
}

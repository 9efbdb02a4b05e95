/*
 * Keeps the slideshow states in a LinkedHashMap keyed by state id, so iteration follows document
 * order; storing a state under an id already present replaces that value but keeps the entry's
 * original position.
 */
package com.gt.gtint.free.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A slideshow: a set of states, each a group of child overlays. */
public class MultiStateOverlay extends Overlay
{
	/** One state of the overlay, with its child overlays. */
	public static class State
	{
		public final String id;
		public final List<Overlay> children = new ArrayList<Overlay>();

		public State(String id)
		{
			this.id = id;
		}
	}

	/** The states by id, in document order. */
	public final Map<String, State> states = new LinkedHashMap<String, State>();

	public MultiStateOverlay(String id)
	{
		super(id);
	}
}

/*
 * Base of all overlay kinds: it holds the id, bounds and description, plus two binding lists that
 * the reader appends to in document order. Bounds stay null when any of x, y, width or height is
 * missing, and such an overlay is then placed on no tile.
 */
package com.gt.gtint.free.articlemodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** An interactive element placed over an article page, read from the overlays XML. */
public abstract class Overlay
{
	public String id;
	/** The position in article coordinates (also for the children of a multi-state or scrollable frame overlay). */
	public Rect bounds;
	public String contentDescriptionForAutomation;
	/** What the overlay does on an event (e.g. a click). */
	public final List<OnEventOverlayBinding> bindings = new ArrayList<OnEventOverlayBinding>();
	/** What the overlay does when another overlay's property takes a given value. */
	public final List<MatchOverlayBinding> matchBindings = new ArrayList<MatchOverlayBinding>();

	protected Overlay(String id)
	{
		this.id = id;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + id + ", " + bounds + "]";
	}
}

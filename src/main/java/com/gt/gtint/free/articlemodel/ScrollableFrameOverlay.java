/*
 * Children are appended in document order; the reader drops child overlays of unknown type.
 */
package com.gt.gtint.free.articlemodel;

import java.util.ArrayList;
import java.util.List;

/** A scrolling frame of child overlays. */
public class ScrollableFrameOverlay extends Overlay
{
	public final List<Overlay> children = new ArrayList<Overlay>();

	public ScrollableFrameOverlay(String id)
	{
		super(id);
	}
}

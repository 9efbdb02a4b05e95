/*
 * Frames are appended in document order, one per asset child, so the list may stay empty.
 */
package com.gt.gtint.free.articlemodel;

import java.util.ArrayList;
import java.util.List;

/** A sequence of frames (flip-book or spin). */
public class ImageSequenceOverlay extends Overlay
{
	public final List<Asset> assets = new ArrayList<Asset>();

	public ImageSequenceOverlay(String id)
	{
		super(id);
	}
}

/*
 * Holds the image asset, null when no asset child was read, plus the optional thumbnail.
 */
package com.gt.gtint.free.articlemodel;

/** An image (raster or PDF page) with an optional low-resolution thumbnail. */
public class ImageOverlay extends Overlay
{
	public Asset asset;
	/** Nullable. */
	public Asset thumbnail;

	public ImageOverlay(String id)
	{
		super(id);
	}
}

/*
 * Holds one asset, left null when the overlay element has no asset child.
 */
package com.gt.gtint.free.articlemodel;

/** An image that can be panned and zoomed inside the overlay bounds. */
public class ImagePanOverlay extends Overlay
{
	public Asset asset;

	public ImagePanOverlay(String id)
	{
		super(id);
	}
}

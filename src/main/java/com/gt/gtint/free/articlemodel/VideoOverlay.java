/*
 * Holds only the source string, copied unchanged from the attribute and null when the attribute is
 * absent.
 */
package com.gt.gtint.free.articlemodel;

/** A video played inline or full screen. */
public class VideoOverlay extends Overlay
{
	/** The video's path relative to the content root, or an absolute URL. */
	public String source;

	public VideoOverlay(String id)
	{
		super(id);
	}
}

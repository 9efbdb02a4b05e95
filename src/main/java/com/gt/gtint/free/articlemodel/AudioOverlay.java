/*
 * Holds the audio source string, kept as written, plus button images that the reader appends, one
 * per play or pause child.
 */
package com.gt.gtint.free.articlemodel;

import java.util.ArrayList;
import java.util.List;

/** An audio clip with the images of its play and pause buttons. */
public class AudioOverlay extends Overlay
{
	/** The audio file's path relative to the content root, or an absolute URL. */
	public String source;
	/**
	 * Filled in document order and left empty when no play child is present.
	 */
	public final List<Asset> playAssets = new ArrayList<Asset>();
	public final List<Asset> pauseAssets = new ArrayList<Asset>();

	public AudioOverlay(String id)
	{
		super(id);
	}
}

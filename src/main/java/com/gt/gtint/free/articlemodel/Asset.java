/*
 * Base of the asset kinds; the reader picks the subclass from the source's file extension and sets
 * all three fields once, through the protected constructor.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

/** One file of an article package (page, image, thumbnail), with its declared size. */
public abstract class Asset
{
	/** A file: uri of the asset inside the content root. */
	public Uri uri;
	/** The path relative to the content root; equals the href of the asset's manifest resource. */
	public String source;
	/** The declared size of the asset. */
	public Dimension size;

	protected Asset(Uri uri, String source, Dimension size)
	{
		this.uri = uri;
		this.source = source;
		this.size = size;
	}

	@Override
	public String toString()
	{
		// Prints e.g. RasterAsset[img/a.jpg, 300x200], using the subclass's simple name and
		// Dimension.toString.
		return getClass().getSimpleName() + "[" + source + ", " + size + "]";
	}
}

/*
 * Fallback kind: the reader creates it for any source not ending in .pdf, .html or .htm.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

/** An image file (jpg, png) that is decoded into a bitmap. */
public class RasterAsset extends Asset
{
	public RasterAsset(Uri uri, String source, Dimension size)
	{
		super(uri, source, size);
	}
}

/*
 * Marker subclass; the reader creates it for sources ending in .html or .htm, in any case.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

/** An HTML page used as a tile; an article with a single HTML tile is a legacy HTML article. */
public class HtmlAsset extends Asset
{
	public HtmlAsset(Uri uri, String source, Dimension size)
	{
		super(uri, source, size);
	}
}

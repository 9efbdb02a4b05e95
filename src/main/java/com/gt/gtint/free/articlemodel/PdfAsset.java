/*
 * Adds a page index to an asset, taken by the reader from the page attribute with 0 as default.
 * hyperLinks is volatile, so a write made on one thread is visible to reads on others.
 */
package com.gt.gtint.free.articlemodel;

import android.net.Uri;

import com.adobe.mupdf.LinkInfo;

/** One page of a PDF file, used as a tile or as the asset of an image overlay. */
public class PdfAsset extends Asset
{
	/** The 0-based index of the page inside the PDF file. */
	public final int pageIndex;

	/** The links on the page, filled in when the page is first rendered; null until then. */
	public volatile LinkInfo[] hyperLinks = null;

	public PdfAsset(Uri uri, String source, Dimension size, int pageIndex)
	{
		super(uri, source, size);
		this.pageIndex = pageIndex;
	}
}

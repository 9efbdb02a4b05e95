// Stand-in for the maker's MuPDF binding com.adobe.mupdf.LinkInfo (a hyperlink area on a PDF page).
package com.adobe.mupdf;

import android.graphics.RectF;

/**
 * A link area of a page, in page units; scaledRect is the same area in view coordinates, filled in
 * by the view that shows the page.
 */
public class LinkInfo {
	public final RectF rect;
	public RectF scaledRect;

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + rect;
	}
}

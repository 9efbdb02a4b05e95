// Stand-in for the maker's MuPDF binding com.adobe.mupdf.LinkInfoInternal (a link to a page of the same document).
package com.adobe.mupdf;

/** A link area that goes to a page (0-based) of the same document. */
public class LinkInfoInternal extends LinkInfo {
	public final int pageNumber;

	public LinkInfoInternal(float l, float t, float r, float b, int pageNumber) {
		super(l, t, r, b);
		this.pageNumber = pageNumber;
	}

	@Override
	public String toString() {
		return super.toString() + " page " + pageNumber;
	}
}

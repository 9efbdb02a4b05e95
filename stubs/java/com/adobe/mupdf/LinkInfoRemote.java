// Stand-in for the maker's MuPDF binding com.adobe.mupdf.LinkInfoRemote (a link to a page of another document).
package com.adobe.mupdf;

/** A link area that goes to a page of another document. */
public class LinkInfoRemote extends LinkInfo {
	public final String fileSpec;
	public final int pageNumber;
	public final boolean newWindow;

	public LinkInfoRemote(float l, float t, float r, float b, String fileSpec, int pageNumber, boolean newWindow) {
		super(l, t, r, b);
		this.fileSpec = fileSpec;
		this.pageNumber = pageNumber;
		this.newWindow = newWindow;
	}

	@Override
	public String toString() {
		return super.toString() + " " + fileSpec + " page " + pageNumber;
	}
}

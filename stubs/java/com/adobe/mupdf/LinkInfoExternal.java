// Stand-in for the maker's MuPDF binding com.adobe.mupdf.LinkInfoExternal (a link to a URL).
package com.adobe.mupdf;

/** A link area that opens a URL. */
public class LinkInfoExternal extends LinkInfo {
	public final String url;

	public LinkInfoExternal(float l, float t, float r, float b, String url) {
		super(l, t, r, b);
		this.url = url;
	}

	@Override
	public String toString() {
		return super.toString() + " " + url;
	}
}

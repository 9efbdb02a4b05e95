// Stand-in for the maker's PDF reader class com.adobe.reader.PageView (renders the pages of one document).
package com.adobe.reader;

import com.gt.gtint.free.pdf.PdfPageBitmapRequest;
import com.gt.gtint.free.pdf.TetraPdfDocument;

/**
 * Renders pages of one document through the native reader engine and reports to the document.
 * This stand-in has no engine (JNIInitializer.ensureInit is false, so none is created in practice):
 * every request is answered with a failure.
 */
public class PageView {
	/** Completion status of a request the engine could not render. */
	private static final int RENDER_FAILED = -1;

	private final TetraPdfDocument _document;

	public PageView(TetraPdfDocument document) {
		_document = document;
	}

	/** Opens the document and renders the first request. */
	public void openDocument(PdfPageBitmapRequest request) {
		_document.onPageBitmapReady(RENDER_FAILED, request.pageNum, null, request.srcRect);
	}

	public void getPageBitmap(PdfPageBitmapRequest request) {
		_document.onPageBitmapReady(RENDER_FAILED, request.pageNum, null, request.srcRect);
	}

	public void cancelGetPageBitmap() {
	}

	public void closeDocument() {
	}
}

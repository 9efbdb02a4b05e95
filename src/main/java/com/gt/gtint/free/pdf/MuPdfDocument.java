/*
 * PdfDocument backed by MuPDFCore. The constructor opens the file, counts its pages and caches
 * every page's links up front; any failure leaves the document unopened instead of throwing.
 * Rendering is synchronous only: getPageBitmapSync takes a pooled bitmap sized to the source
 * rectangle and draws that region of the zoomed page into it, with _renderPending allowing one
 * render at a time. Closing marks the document closed at once but destroys the native core later
 * on the library's worker thread.
 */
package com.gt.gtint.free.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.MuPDFCore;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.BitmapPool;
import com.gt.gtint.free.image.RefCountedBitmap;

public class MuPdfDocument extends PdfDocument {
	private MuPDFCore _muPdfCore = null;
	private int _numPages = 0;
	private LinkInfo[][] _linkInfos = null; // per page array of links for the entire document
	private final BitmapPool _bitmapPool;

	public MuPdfDocument(MuPdfLibrary pdfLib, BitmapPool bitmapPool, String filePath) {
		super(pdfLib, filePath);
		_bitmapPool = bitmapPool;

		try {
			_muPdfCore = new MuPDFCore(null, filePath); //TODO: Handle passing password
			_numPages = _muPdfCore.countPages();
			_linkInfos = new LinkInfo[_numPages][];
			// Links are read while the core is open, so getPageLinks never calls the core; pageNum
			// must lie in 0 to _numPages - 1.
			for (int pageNum = 0; pageNum < _numPages; pageNum++) _linkInfos[pageNum] = _muPdfCore.getPageLinks(pageNum);
			_opened = true;
		} catch (Exception e) {
			_opened = false;
		}

		// A file that opens but has zero pages is logged as invalid, yet _opened stays true.
		if (!_opened || _numPages == 0)
			DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
	}

	@Override
	public synchronized void close() {
		super.close();
		// Destroying the core is posted to the worker thread, so it runs there in order behind any
		// work already posted.
		_pdfLibrary.postToWorkerThread(new Runnable() {
			@Override
			public void run() {
				closeInternal();
			}
		});
	}

	@Override
	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest req) {
		if (!_opened) return null;
		// A second caller that arrives while a render is in flight gets an exception instead of
		// waiting.
		if (!_renderPending.compareAndSet(false, true))
			throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");

		// The library makes this its current document, which adds a reference here and releases
		// the previous current one.
		_pdfLibrary.onGetPageBitmap(this);

		RefCountedBitmap refCountedBitmap = null;
		Dimension reqBitmapSize = new Dimension(req.srcRect.width(), req.srcRect.height());
		try {
			refCountedBitmap = _bitmapPool.getBitmap(reqBitmapSize, Bitmap.Config.ARGB_8888, false);
			if (refCountedBitmap != null) {
				// For example, a declared 600x800 page at zoom 1.5 becomes a 900x1200 page, and
				// srcRect picks the window of it drawn into the bitmap.
				int pageW = (int) Math.round(req.declaredSize.width * req.zoomLevel);
				int pageH = (int) Math.round(req.declaredSize.height * req.zoomLevel);
				_muPdfCore.drawPage(refCountedBitmap.getBitmap(), req.pageNum, pageW, pageH, req.srcRect.left, req.srcRect.top,
						req.srcRect.width(), req.srcRect.height(), req.isOverlay);

				// Thread.interrupted also clears the interrupt; an interrupted render is released
				// back to the pool and null is returned.
				if (Thread.interrupted()) {
					refCountedBitmap.release();
					refCountedBitmap = null;
				}
			}
		} catch (OutOfMemoryError e) {
			throw e;
		} finally {
			// The flag is cleared on every path, including exceptions, so later renders are not
			// refused.
			_renderPending.set(false);
		}

		return refCountedBitmap;
	}

	@Override
	public void cancelGetPageBitmap() {
		// Only the flag is cleared; a drawPage already running is not stopped.
		_renderPending.set(false);
	}

	@Override
	public void getPageBitmapAsync(PdfPageBitmapRequest req) {
		// Asynchronous rendering has no effect here, so no bitmap is produced through this call.
		return;
	}

	@Override
	public LinkInfo[] getPageLinks(int pageNum) {
		return _linkInfos[pageNum];
	}

	private void closeInternal() {
		if (_muPdfCore != null) {
			_muPdfCore.onDestroy();
			_muPdfCore = null;
		}
	}
}

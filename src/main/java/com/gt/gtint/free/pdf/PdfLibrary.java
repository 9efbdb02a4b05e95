/*
 * Keeps the registry of open PDF documents keyed by file path, plus the current document, the one
 * most recently asked to render. Every field is static, so all instances share one map and one
 * current document. releasePdfDocument drops a reference and closes and unregisters a document at
 * zero. onGetPageBitmap holds one extra reference on the current document until another document
 * replaces it.
 */
package com.gt.gtint.free.pdf;

import android.content.Context;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.util.concurrent.ConcurrentHashMap;

public abstract class PdfLibrary {
	protected static boolean _initialized = false;
	protected static Context _appContext = null;
	protected static PdfDocument _currentPdf = null;
	protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

	public PdfLibrary(android.content.Context context) {
		if (context == null)
			throw new NullPointerException("context was null");

		_appContext = context;
		// Each construction starts a new, empty map that all instances share.
		_pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();
	}

	public abstract PdfDocument newPdfDocument(String filePath);

	public synchronized void releasePdfDocument(PdfDocument pdfDoc) {
		// This does nothing until a subclass sets _initialized, and null documents are ignored.
		if (_initialized && pdfDoc != null)
			if (pdfDoc.Release() == 0) {
				DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDoc.getFilePath());
				pdfDoc.close();
				// Removing the entry makes the next newPdfDocument for this path open a new
				// document.
				_pdfDocMap.remove(pdfDoc.getFilePath());
			}
	}

	public synchronized void onGetPageBitmap(PdfDocument pdfDoc) {
		DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDoc.getFilePath());
		// The reference is added before the old one is released, so re-selecting the current
		// document takes its count from 1 to 2 and back to 1 without ever closing it.
		pdfDoc.AddRef();
		releasePdfDocument(_currentPdf);
		_currentPdf = pdfDoc;
	}

	public synchronized void logResourceInformation() {
    	DpsLog.d(DpsLogCategory.PDF, "PdfLibrary: %d pdf documents are currently open.", _pdfDocMap.size());
    	for (String key: _pdfDocMap.keySet())
        	DpsLog.v(DpsLogCategory.PDF, "PdfLibrary: pdf document is open: %s", key);
    }

	public PdfDocument getCurrentPdf() {
		return _currentPdf;
	}

	public abstract void postToWorkerThread(Runnable runnableObj);
}

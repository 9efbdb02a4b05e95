/*
 * PdfLibrary that creates MuPdfDocuments and owns one worker thread for posted work. The
 * constructor starts the worker and blocks until the worker's handler exists, so
 * postToWorkerThread works as soon as construction returns. newPdfDocument shares one document per
 * file path and counts one reference per call.
 */
package com.gt.gtint.free.pdf;

import android.content.Context;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.BitmapPool;

import javax.inject.Inject;

public class MuPdfLibrary extends PdfLibrary {
	@Inject static BitmapPool _bitmapPool;
	private static MuPdfWorkerThread _workerThread = null;

	public MuPdfLibrary(android.content.Context context) {
		super(context);
		_initialized = true;

		Object readySignal = new Object();
		_workerThread = new MuPdfWorkerThread(readySignal);
		_workerThread.start();
		synchronized(readySignal) {
			try {
				// The ready check happens while readySignal is held, so a notify cannot slip in
				// between check and wait; an interrupt stops waiting early, possibly before the
				// worker is ready.
				while (!_workerThread.isReady())
					readySignal.wait();
			} catch(InterruptedException e) { }
		}
	}

	@Override
	public synchronized MuPdfDocument newPdfDocument(String filePath) {
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("PDF filePath argument is invalid.");

		// A path already in the map returns the existing document instead of opening the file
		// again.
		MuPdfDocument pdfDoc = (MuPdfDocument) _pdfDocMap.get(filePath);
		if (pdfDoc == null) {
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
			pdfDoc = new MuPdfDocument(this, _bitmapPool, filePath);
			_pdfDocMap.put(filePath, pdfDoc);
		}
		// Every call, for a new or a cached document, adds one reference, which the caller
		// balances with releasePdfDocument.
		pdfDoc.AddRef();

		return pdfDoc;
	}

	@Override
	public void postToWorkerThread(Runnable runnableObj) {
		_workerThread.post(runnableObj);
	}
}

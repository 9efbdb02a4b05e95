/*
 * Base for a PDF document shared by reference count. PdfLibrary adds and releases references and
 * closes the document when the count reaches zero. _renderPending is shared with subclasses to
 * allow one render at a time, and registered sinks receive page-bitmap-ready notifications. All
 * list and count changes are synchronized on the document.
 */
package com.gt.gtint.free.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.mupdf.LinkInfo;
import com.adobe.reader.IPdfDocumentAdviseSink;
import com.gt.gtint.free.image.RefCountedBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PdfDocument {
	protected final PdfLibrary _pdfLibrary;
	protected final String _filePath;
	protected int _refCount = 0;
	protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
	protected AtomicBoolean _renderPending = new AtomicBoolean(false);
	protected volatile boolean _opened = false;
	protected LinkInfo[] _linkInfo = null;

	public PdfDocument(PdfLibrary pdfLibrary, String filePath) {
		_pdfLibrary = pdfLibrary;
		_filePath = filePath;
	}

	public synchronized void AddRef() {
		_refCount++;
	}

	/**
	 * Returns the remaining count, which the library treats as the signal to close at zero;
	 * releasing a document that already has a count of zero or less throws.
	 */
	public synchronized int Release() {
		if (_refCount <= 0)
			throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");

		return --_refCount;
	}

	public synchronized void attachSink(IPdfDocumentAdviseSink sink) {
		// Null and already registered sinks are ignored, so each sink is notified at most once per
		// event.
		if (sink != null && !_sinkList.contains(sink))
			_sinkList.add(sink);
	}

	public synchronized void detachSink(IPdfDocumentAdviseSink sink) {
		if (sink != null && _sinkList.contains(sink))
			_sinkList.remove(sink);
	}

	/**
	 * Returns true without doing anything; isOpened reports the real state.
	 */
	public boolean open() {
		return true;
	}

	public boolean isOpened() {
		return _opened;
	}

	public synchronized void close() {
		// Clearing the pending flag keeps a render cut short by closing from blocking later
		// requests.
		_renderPending.set(false);
		_opened = false;
	}

	public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pageBitmapRequest);

	public abstract void getPageBitmapAsync(PdfPageBitmapRequest pageBitmapRequest);

	public void onPageBitmapReady(int completionStatus, int pageNum, Bitmap bitmap, Rect region) {
		// The flag is cleared before sinks run, so a sink may start the next render from its
		// callback.
		_renderPending.set(false);
		List<IPdfDocumentAdviseSink> sinkListCopy;
		synchronized(this) {
			// Sinks are copied under the lock, so a sink may attach or detach during the loop
			// without breaking iteration, and callbacks run without holding the lock.
			sinkListCopy = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
		}

		for (IPdfDocumentAdviseSink sink : sinkListCopy)
			sink.onPageBitmapReady(completionStatus, pageNum, bitmap, region);
	}

	public abstract void cancelGetPageBitmap();

	public abstract LinkInfo[] getPageLinks(int pageNum);

	public String getFilePath() {
		return _filePath;
	}
}

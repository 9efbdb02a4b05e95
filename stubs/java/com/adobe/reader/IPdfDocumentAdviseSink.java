// Stand-in for the maker's PDF reader interface com.adobe.reader.IPdfDocumentAdviseSink (told when a page bitmap is ready).
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Receives the outcome of an asynchronous page render. */
public interface IPdfDocumentAdviseSink {
	void onPageBitmapReady(int completionStatus, int pageNum, Bitmap bitmap, Rect region);
}

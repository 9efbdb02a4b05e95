// Stand-in for the maker's PDF reader class com.adobe.reader.ARViewer (the reader engine's worker and cache).
package com.adobe.reader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The reader engine's single worker thread (and page cache, which this stand-in does not keep). */
public class ARViewer {
	private final ExecutorService _worker = Executors.newSingleThreadExecutor();

	/** The context and the owning PDF library are not needed by this stand-in. */
	public ARViewer(Context context, Object pdfLibrary) {
	}

	/** Runs the task on the engine's worker thread, after those posted before it. */
	public void postToWorkerThread(Runnable runnable) {
		_worker.execute(runnable);
	}

	/** Frees cached pages of every document except the given one; there is no cache here. */
	public void trimCache(ARDocViewManager docViewManagerExcluded) {
	}
}

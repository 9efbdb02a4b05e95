// Stand-in for the maker's PDF reader class com.adobe.reader.ARApp (process-wide state of the reader engine).
package com.adobe.reader;

import android.content.Context;

/** Process-wide state of the reader engine: the application context and its bitmap pool. */
public final class ARApp {
	private static Context _appContext;
	private static final BitmapPool _bitmapPool = new BitmapPool();

	private ARApp() {
	}

	public static void init(Context context) {
		_appContext = context.getApplicationContext();
	}

	public static BitmapPool getBitmapPool() {
		return _bitmapPool;
	}

	/** The engine's page bitmap pool; this stand-in pools no bitmaps. */
	public static final class BitmapPool {
		/** Called when a document is opened; there are no pooled pages to drop. */
		public void onNewPDFDocument() {
		}
	}
}

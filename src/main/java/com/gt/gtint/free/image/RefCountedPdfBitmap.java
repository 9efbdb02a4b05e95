/*
 * Adds no behavior of its own; only the type tells it apart, and the pool creates one when
 * getBitmap is asked for a PDF bitmap.
 */
package com.gt.gtint.free.image;

import android.graphics.Bitmap;

/**
 * A pooled bitmap produced by PDF rendering.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
	RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
		super(pool, bitmap, options);
	}
}

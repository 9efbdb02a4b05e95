/*
 * Builds BitmapFactory options that make a decode write into an existing bitmap and subsample the
 * source, for callers that pool bitmaps.
 */
package com.gt.gtint.free.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap decoding helpers.
 */
@Singleton
public class BitmapUtils
{
	@Inject
	public BitmapUtils()
	{
	}

	/**
	 * Decode options that decode into the given bitmap (when not null) and give a mutable bitmap, so it can be pooled
	 * and reused.
	 */
	public BitmapFactory.Options createOptionsToRecycle(final Bitmap bitmapToReuse, final int inSampleSize)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inBitmap = bitmapToReuse;
		options.inMutable = true;
		// A value of 2 decodes at half the width and height, a quarter of the pixels. The bitmap
		// in inBitmap must be able to hold the decoded result.
		options.inSampleSize = inSampleSize;
		return options;
	}
}

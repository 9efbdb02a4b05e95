/*
 * Counts every bitmap it creates or adopts in _allocatedBytes, against a budget of a quarter of
 * the maximum heap. Released mutable bitmaps are kept in stacks keyed by width, height and config.
 * getBitmap reuses a free bitmap with the exact key, or creates one if the budget allows, draining
 * the free stacks first when it does not. Wrappers hand bitmaps back through recycle when their
 * last reference goes. All state is guarded by the pool's monitor.
 */
package com.gt.gtint.free.image;

import android.graphics.Bitmap;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out mutable bitmaps within a memory budget and takes them back, by size and config, for
 * reuse (decoding into inBitmap, PDF rendering).
 */
@Singleton
public class BitmapPool {
	/**
	 * A quarter of the heap for pooled and handed-out bitmaps.
	 */
	private final long _budgetBytes = Runtime.getRuntime().maxMemory() / 4;
	/**
	 * Bytes of every bitmap the pool knows of: handed out and free.
	 */
	private long _allocatedBytes = 0;
	/**
	 * Keys look like "800x600:ARGB_8888". push and pop both work at the front, so the most
	 * recently released bitmap is reused first, and free bitmaps stay counted in _allocatedBytes
	 * until drained.
	 */
	private final Map<String, Deque<Bitmap>> _freeBitmaps = new HashMap<String, Deque<Bitmap>>();

	@Inject
	public BitmapPool() {
	}

	/**
	 * A free bitmap of that size and config, or a new one when the budget allows; null when there is
	 * no room.
	 *
	 * @param pdfBitmap true to get a {@link RefCountedPdfBitmap}.
	 */
	public synchronized RefCountedBitmap getBitmap(Dimension dimension, Bitmap.Config config, boolean pdfBitmap) {
		if (dimension == null || dimension.width <= 0 || dimension.height <= 0) {
			return null;
		}
		Bitmap bitmap = null;
		Deque<Bitmap> free = _freeBitmaps.get(key(dimension.width, dimension.height, config));
		// Bitmaps that were recycled while on the free stack are dropped, and the next one is
		// tried.
		while (bitmap == null && free != null && !free.isEmpty()) {
			bitmap = free.pop();
			if (bitmap.isRecycled()) {
				bitmap = null;
			}
		}

		if (bitmap == null) {
			long bytes = byteCount(dimension.width, dimension.height, config);
			// When over budget, the free bitmaps are recycled to make room and the budget is
			// checked again. Example: with a budget of 64,000,000 and 60,000,000 counted, a
			// 1000x1000 ARGB_8888 request adds 4,000,000 and reaches exactly 64,000,000. That is
			// not over, so no drain happens; one more pixel would trigger it.
			if (_allocatedBytes + bytes > _budgetBytes) {
				drain();
			}
			if (_allocatedBytes + bytes > _budgetBytes) {
				DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool has no room for %s (%d of %d bytes in use)", dimension, _allocatedBytes, _budgetBytes);
				return null;
			}
			try {
				bitmap = Bitmap.createBitmap(dimension.width, dimension.height, config);
			} catch (OutOfMemoryError e) {
				DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool out of memory creating %s", dimension);
				// Frees the pooled bitmaps so a later attempt has more room; this call still
				// returns null.
				drain();
				return null;
			}
			_allocatedBytes += bytes;
		} else {
			// A reused bitmap still holds its old pixels, so it is cleared to transparent.
			bitmap.eraseColor(0);
		}

		return pdfBitmap ? new RefCountedPdfBitmap(this, bitmap, null) : new RefCountedBitmap(this, bitmap, null);
	}

	/**
	 * Puts a bitmap made elsewhere under the pool's care. A null bitmap gives null.
	 */
	public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
		if (bitmap == null) {
			return null;
		}
		// The adopted bitmap's bytes count toward the budget from now on, with no budget check, so
		// the total can go past it.
		_allocatedBytes += byteCount(bitmap);
		return new RefCountedBitmap(this, bitmap, options);
	}

	public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
		if (bitmap == null) {
			return null;
		}
		_allocatedBytes += byteCount(bitmap);
		return new RefCountedPdfBitmap(this, bitmap, options);
	}

	public synchronized boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
		// Checks only the budget; it does not count free bitmaps that drain could reclaim, so
		// getBitmap may still succeed after this returns false.
		return _allocatedBytes + byteCount(width, height, config) <= _budgetBytes;
	}

	/**
	 * Recycles every free bitmap.
	 */
	public synchronized void drain() {
		Iterator<Deque<Bitmap>> it = _freeBitmaps.values().iterator();
		while (it.hasNext()) {
			for (Bitmap bitmap : it.next()) {
				_allocatedBytes -= byteCount(bitmap);
				bitmap.recycle();
			}
			it.remove();
		}
	}

	public void releaseResources() {
		drain();
	}

	/**
	 * Called when the last reference is released: mutable bitmaps are kept for reuse, others are
	 * recycled.
	 */
	synchronized void recycle(RefCountedBitmap refCountedBitmap) {
		Bitmap bitmap = refCountedBitmap.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// Only mutable bitmaps can be drawn into again, so immutable ones are recycled at once and
		// their bytes uncounted.
		if (bitmap.isMutable()) {
			String key = key(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Deque<Bitmap> free = _freeBitmaps.get(key);
			if (free == null) {
				free = new ArrayDeque<Bitmap>();
				_freeBitmaps.put(key, free);
			}
			free.push(bitmap);
		} else {
			_allocatedBytes -= byteCount(bitmap);
			bitmap.recycle();
		}
	}

	private static String key(int width, int height, Bitmap.Config config) {
		return width + "x" + height + ":" + config;
	}

	private static long byteCount(Bitmap bitmap) {
		return byteCount(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
	}

	private static long byteCount(int width, int height, Bitmap.Config config) {
		int bytesPerPixel;
		// Any other config, including ARGB_8888 and null, counts as 4 bytes per pixel. Example:
		// 1024x768 RGB_565 is 1024*768*2 = 1,572,864 bytes.
		if (config == Bitmap.Config.ALPHA_8) {
			bytesPerPixel = 1;
		} else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
			bytesPerPixel = 2;
		} else {
			bytesPerPixel = 4;
		}
		// The long cast keeps width*height from overflowing int for large bitmaps.
		return (long) width * height * bytesPerPixel;
	}
}

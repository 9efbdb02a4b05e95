/*
 * Wraps a pooled bitmap with a reference count guarded by its own monitor. addRef and release move
 * the count, and the release that reaches zero returns the wrapper to the pool. After that the
 * count can never rise again.
 */
package com.gt.gtint.free.image;

import android.graphics.Bitmap;

/**
 * A reference-counted bitmap from the {@link BitmapPool}. It starts with one reference; when the
 * last one is released the bitmap goes back to the pool.
 */
public class RefCountedBitmap {
	private final BitmapPool _pool;
	private final Bitmap _bitmap;
	private android.graphics.BitmapFactory.Options _options;
	private int _refCount = 1;

	RefCountedBitmap(BitmapPool pool, Bitmap bitmap, android.graphics.BitmapFactory.Options options) {
		_pool = pool;
		_bitmap = bitmap;
		_options = options;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	/**
	 * The options the bitmap was decoded with, reused when the pool recycles it.
	 */
	public synchronized android.graphics.BitmapFactory.Options getOptions() {
		return _options;
	}

	public synchronized void setOptions(android.graphics.BitmapFactory.Options options) {
		_options = options;
	}

	public synchronized void addRef() {
		if (_refCount <= 0) {
			throw new IllegalStateException("RefCountedBitmap already released");
		}
		_refCount++;
	}

	public void release() {
		boolean recycle;
		synchronized (this) {
			if (_refCount <= 0) {
				throw new IllegalStateException("RefCountedBitmap released too often");
			}
			// The pool is called outside this lock, so the wrapper's monitor and the pool's
			// monitor are never held together here.
			recycle = --_refCount == 0;
		}
		if (recycle) {
			_pool.recycle(this);
		}
	}
}

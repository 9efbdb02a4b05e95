/*
 * Keeps one process-wide disk cache in a static field. The two-argument get creates the cache
 * lazily under the class lock. The no-argument get lets other code reach the same instance without
 * ever creating one.
 */
package com.gt.gtint.free.glide;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

/**
 * Glide's disk cache, with the single instance also reachable by the pinning code, which copies
 * cached thumbnails into pinned collections.
 */
public class DpsDiskLruCacheWrapper extends DiskLruCacheWrapper {
    /**
     * Shared by both static getters, which are synchronized on the class, so a reader sees the
     * instance as soon as it has been created.
     */
    private static DpsDiskLruCacheWrapper _wrapper = null;

    protected DpsDiskLruCacheWrapper(File directory, int maxSize) {
        super(directory, maxSize);
    }

    /**
     * The cache in the given directory; created on the first call, later calls return the same
     * instance whatever their arguments.
     */
    public static synchronized DiskCache get(File directory, int maxSize) {
        if (_wrapper == null) {
            _wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
        }
        return _wrapper;
    }

    /**
     * The cache, or null before Glide has built it.
     */
    public static synchronized DpsDiskLruCacheWrapper get() {
        return _wrapper;
    }
}

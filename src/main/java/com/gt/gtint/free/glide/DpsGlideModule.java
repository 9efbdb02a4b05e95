/*
 * Glide module that configures the image loader at startup. applyOptions sets the default decode
 * format and a size-limited disk cache in a DpsDiskCache folder. registerComponents routes plain
 * GlideUrl models to the OkHttp loader and DpsGlideUrl models to the content-element loader, which
 * checks local storage first.
 */
package com.gt.gtint.free.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.gt.gtint.free.MainApplication;

import java.io.File;
import java.io.InputStream;

public class DpsGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        DecodeFormat defaultDecodeFormat = DecodeFormat.DEFAULT;
        builder.setDecodeFormat(defaultDecodeFormat);

        // Use the external cache directory if available, otherwise the internal one.
        // In addition, allow 250MB of cache storage.
        DiskCache.Factory diskCacheFactory = new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The directory is resolved lazily, when Glide builds the cache, through the
                // application context rather than the context passed to applyOptions.
                File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = MainApplication.getAppContext().getCacheDir();
                }
                final File cacheLocation = new File(cacheDir, "DpsDiskCache");
                cacheLocation.mkdirs();
                // 1024 * 1024 * 250 is 262,144,000 bytes, the 250MB limit described above.
                return DpsDiskLruCacheWrapper.get(cacheLocation, 1024 * 1024 * 250);
            }
        };
        builder.setDiskCache(diskCacheFactory);
    }

    /**
     * Plain GlideUrl requests go to the OkHttp loader, while DpsGlideUrl requests go to
     * DpsContentElementLoader, whose fetcher itself falls back to DpsOkHttpFetcher when no local
     * file exists.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {

        // Register our DataFetcher
        glide.register(GlideUrl.class, InputStream.class, new DpsOkHttpUrlLoader.Factory());

        // Register our ContentElement fetcher for local media files.
        glide.register(DpsGlideUrl.class, InputStream.class, new DpsContentElementLoader.Factory());
    }
}

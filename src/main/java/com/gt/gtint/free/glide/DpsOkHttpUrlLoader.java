/*
 * Plugs the app's HTTP fetching into Glide. The stateless Factory builds a loader, and the loader
 * makes a new DpsOkHttpFetcher for every request, ignoring the requested width and height.
 */
package com.gt.gtint.free.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads Glide URLs through {@link DpsOkHttpFetcher}.
 */
public class DpsOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public Factory() {
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsOkHttpUrlLoader();
        }

        /**
         * The factory holds nothing, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
        }
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new DpsOkHttpFetcher(model);
    }
}

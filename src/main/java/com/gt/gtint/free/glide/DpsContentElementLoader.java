/*
 * Glide model loader that turns each DpsGlideUrl into a new DpsContentElementFetcher, ignoring the
 * requested width and height. Its nested Factory, registered with Glide, builds a fresh stateless
 * loader on each build call.
 */
package com.gt.gtint.free.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class DpsContentElementLoader implements ModelLoader<DpsGlideUrl, InputStream> {

    public DpsContentElementLoader() {

    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(DpsGlideUrl model, int width, int height) {
        // A new fetcher is needed per request because each one holds its own open stream until
        // cleanup.
        return new DpsContentElementFetcher(model);
    }

    public static class Factory implements ModelLoaderFactory<DpsGlideUrl, InputStream> {

        @Override
        public ModelLoader<DpsGlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new DpsContentElementLoader();
        }

        @Override
        public void teardown() {
            // We don't maintain any resources or references.
        }
    }
}

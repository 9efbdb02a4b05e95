/*
 * Produces bitmaps for raster assets by decoding the image file at the asset's URI path through
 * the injected BitmapFactory; the scheduler is passed on to AbstractRenderer.
 */
package com.gt.gtint.free.content;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.gt.gtint.free.articlemodel.RasterAsset;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.utils.concurrent.PrioritizedTaskScheduler;

public class RasterAssetRenderer extends AbstractRenderer {
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(RasterAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler, BitmapFactory bitmapFactory) {
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Only the URI's path is used, so the scheme and authority are ignored; decoding happens
        // on whatever thread calls render.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}

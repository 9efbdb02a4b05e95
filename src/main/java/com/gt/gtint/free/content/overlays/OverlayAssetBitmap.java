/*
 * Holds the bitmap of one asset, rendered by the renderer that the factory supplies for it. load
 * starts one asynchronous render, and its result is moved to the UI thread, where it is kept and
 * the listener is told. release cancels a render in flight and drops the bitmap. A generation
 * counter and the _loading flag let a result that arrives after release, or after a newer load, be
 * released instead of kept.
 */
package com.gt.gtint.free.content.overlays;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.content.AbstractRenderer;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

/**
 * The bitmap of one overlay asset: rendered in the background on request and handed to the UI
 * thread, released on demand. Used by overlay views that draw several small assets.
 */
class OverlayAssetBitmap {
    interface Listener {
        void onBitmapLoaded(OverlayAssetBitmap bitmap);
    }

    private final Asset _asset;
    private final AbstractRenderer _renderer;
    private final ThreadUtils _threadUtils;
    private RefCountedBitmap _bitmap;
    private boolean _loading = false;
    /**
     * Incremented on each load; a result whose captured generation no longer matches is discarded.
     */
    private int _loadGeneration = 0;

    OverlayAssetBitmap(Asset asset, RendererFactory rendererFactory, ThreadUtils threadUtils) {
        _asset = asset;
        _renderer = rendererFactory.rendererForAsset(asset);
        _threadUtils = threadUtils;
    }

    Asset getAsset() {
        return _asset;
    }

    /**
     * Only read on the UI thread.
     */
    RefCountedBitmap getBitmap() {
        return _bitmap;
    }

    boolean isLoaded() {
        return _bitmap != null;
    }

    /**
     * Must be called on the UI thread; the listener is called there too.
     */
    void load(IContentLifecycle.LifecycleState state, final Listener listener) {
        // A second load while one is running or finished does nothing, and the listener passed to
        // it is never called.
        if (_bitmap != null || _loading) {
            return;
        }
        _loading = true;
        final int generation = ++_loadGeneration;
        // The priority combines the overlay content type with the caller's lifecycle state.
        final ListenableFutureTask<RefCountedBitmap> future = _renderer.renderAsync(new LoadPriority(LoadPriority.ContentType.OVERLAY, state, 0));
        // The direct executor runs this listener on whatever thread completes the future, which is
        // why the result then hops to the UI thread.
        future.addListener(new Runnable() {
            @Override
            public void run() {
                RefCountedBitmap result = null;
                // A cancelled or failed render leaves result null; the UI step then clears
                // _loading and stores null, so a later load can try again.
                if (!future.isCancelled()) {
                    try {
                        result = future.get();
                    } catch (Exception e) {
                        DpsLog.e(DpsLogCategory.OVERLAYS, e, "Cannot render overlay asset %s", _asset.uri);
                    }
                }
                final RefCountedBitmap bitmap = result;
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!_loading || generation != _loadGeneration) {
                            // released or superseded by a newer load meanwhile
                            if (bitmap != null) {
                                // The discarded bitmap is reference-counted, so it is released
                                // here because nothing else will hold it.
                                bitmap.release();
                            }
                            return;
                        }
                        _loading = false;
                        _bitmap = bitmap;
                        if (bitmap != null && listener != null) {
                            listener.onBitmapLoaded(OverlayAssetBitmap.this);
                        }
                    }
                });
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Must be called on the UI thread.
     */
    void release() {
        if (_loading) {
            _loading = false;
            // Clearing _loading first makes a result that still arrives be released rather than
            // kept.
            _renderer.cancel();
        }
        if (_bitmap != null) {
            _bitmap.release();
            _bitmap = null;
        }
    }
}

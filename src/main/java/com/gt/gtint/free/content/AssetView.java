/*
 * Ties one asset's renderer to the lifecycle callbacks: the inner delegate calls loadBitmap or
 * releaseBitmap, requestBitmap queues a render whose LoadPriority comes from the content type and
 * lifecycle state, and onRenderDone either hands the result to postBitmap or releases it. The
 * bitmap, its destination, the requested viewport and the pending render are shared between the UI
 * thread and render threads and are guarded by this view's monitor. Only the render still recorded
 * as pending may be shown, so a release or a newer request makes older results get dropped. Zoom
 * changes arrive through setScalingFactor and setViewportWhenScaled.
 */
package com.gt.gtint.free.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.content.delegates.ContentLifecycleDelegate;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * Shows the bitmap of one asset, stretched over the view. The bitmap is rendered in the background
 * while the view is in the lifecycle window and released when it leaves it. A viewport layer
 * (TILE_VIEWPORT/OVERLAY_VIEWPORT) instead renders only the visible region, sharply, once zooming
 * has settled above the anchor scale.
 * <p>
 * Scales: the anchor scale and the current scale are screen pixels per article unit; the scaling
 * factor adjuster converts asset units into article units, so {@link #_scalingFactor} is view
 * pixels per asset unit.
 */
public class AssetView extends View implements IContent, IScalableContent {

    @Inject ThreadUtils _threadUtils;
    @Inject MemoryManager _memoryManager;

    protected final CollectionContext _context;
    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    protected final LoadPriority.ContentType _contentType;
    protected final float _scalingFactorAdjuster;
    /**
     * Updated on every setScalingFactor; _scalingFactor already includes the adjuster while the
     * anchor does not.
     */
    protected float _anchorScalingFactor;
    protected float _scalingFactor;

    /**
     * Fixed by the content type; decides whether this view renders the whole asset or only the
     * zoomed visible region.
     */
    private final boolean _isViewportLayer;
    private final AssetLifecycleDelegate _lifecycleDelegate;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _drawRect = new Rect();
    private RefCountedBitmap _bitmap = null;
    /**
     * Where a viewport bitmap goes, in view pixels; null draws the bitmap over the whole view.
     */
    private Rect _bitmapDestination = null;
    /**
     * Last region asked for by setViewportWhenScaled, in view pixels; copied into
     * _bitmapDestination when its render arrives.
     */
    private Rect _requestedViewport = null;
    /**
     * The only render whose result will be shown; cleared when it completes or when releaseBitmap
     * cancels it.
     */
    private ListenableFutureTask<RefCountedBitmap> _pendingRender = null;

    public AssetView(CollectionContext context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType, float anchorScalingFactor, float scalingFactorAdjuster, SignalFactory signalFactory) {
        super(context.getActivity());
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactorAdjuster = scalingFactorAdjuster;
        // Example: anchor 2 and adjuster 0.5 give 1 view pixel per asset unit.
        _scalingFactor = anchorScalingFactor * scalingFactorAdjuster;
        _isViewportLayer = contentType == LoadPriority.ContentType.TILE_VIEWPORT || contentType == LoadPriority.ContentType.OVERLAY_VIEWPORT;
        // The viewport layer sets scale and region only right before each render, in
        // requestBitmap.
        if (!_isViewportLayer) {
            _renderer.setRenderScale(_scalingFactor, null);
        }
        _lifecycleDelegate = new AssetLifecycleDelegate(contentType, signalFactory);
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Nothing is held outside the window or once the content is leaving far.
        if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            return 0;
        }
        if (_isViewportLayer) {
            if (lifecycleState != IContentLifecycle.LifecycleState.IN_VIEW) {
                return 0;
            }
            // Bound by one full-screen bitmap at 4 bytes per pixel, e.g. 1080 x 1920 gives 8294400
            // bytes.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            return metrics.widthPixels * metrics.heightPixels * 4;
        }
        if (_asset == null || _asset.size == null) {
            return 0;
        }
        // Only a PdfAssetRenderer is sized by the scale; other renderers are estimated at the
        // declared size. Example: a 1000 x 800 asset at anchor 2 and adjuster 0.5 gives 1000 x 800
        // x 4 = 3200000 bytes; each side is truncated to int before multiplying.
        float scale = _renderer instanceof PdfAssetRenderer ? _anchorScalingFactor * _scalingFactorAdjuster : 1;
        return (int) (_asset.size.width * scale) * (int) (_asset.size.height * scale) * 4;
    }

    /**
     * @param anchorScalingFactor  the scale the content was laid out at
     * @param currentScalingFactor the scale it is shown at now
     * @param viewportBounds       the visible part of this view, in view pixels at the current scale
     * @param isFinalUpdate        false while a zoom gesture is still running
     */
    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewportBounds, boolean isFinalUpdate) {
        float newScalingFactor = currentScalingFactor * _scalingFactorAdjuster;
        // Float.compare rather than ==, so NaN and signed zero compare consistently.
        boolean scaleChanged = Float.compare(newScalingFactor, _scalingFactor) != 0;
        boolean anchorChanged = Float.compare(anchorScalingFactor, _anchorScalingFactor) != 0;
        _anchorScalingFactor = anchorScalingFactor;
        _scalingFactor = newScalingFactor;

        if (_isViewportLayer) {
            // A bitmap rendered at another scale, or any bitmap while a gesture is still running,
            // no longer matches the region, so it is dropped.
            if (scaleChanged || !isFinalUpdate) {
                releaseBitmap();
            }
            if (isFinalUpdate) {
                // Only a settled zoom picks a new region; autoScrolling false lets it render at
                // once when in view.
                setViewportWhenScaled(viewportBounds, false);
            }
        } else if (anchorChanged) {
            _renderer.setRenderScale(anchorScalingFactor * _scalingFactorAdjuster, null);
            // Re-renders only a bitmap already shown and only inside the window; the old bitmap
            // stays visible until postBitmap replaces it, and otherwise the next loadBitmap picks
            // up the new scale.
            if (hasBitmap() && isInWindow()) {
                requestBitmap();
            }
        }
        invalidate();
    }

    @Override
    public void setViewportWhenScaled(Rect viewportBounds, boolean autoScrolling) {
        if (!_isViewportLayer) {
            return;
        }
        Rect viewport = null;
        // A region is worth rendering only when zoomed past the anchor: anchor 2, adjuster 1 and
        // current scale 3 give 3 > 2, so the viewport is kept; at 2 it is dropped.
        if (viewportBounds != null && _scalingFactor > _anchorScalingFactor * _scalingFactorAdjuster) {
            viewport = new Rect(viewportBounds);
            // Clipped to the view; a region wholly outside it intersects nothing and counts as no
            // region.
            if (!viewport.intersect(0, 0, getWidth(), getHeight())) {
                viewport = null;
            }
        }
        // Guarded because postBitmap reads it on the thread that completed the render.
        synchronized (this) {
            _requestedViewport = viewport;
        }
        if (viewport == null) {
            releaseBitmap();
        } else if (!autoScrolling && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
            requestBitmap();
        }
    }

    /**
     * Takes over the reference of a freshly rendered bitmap and shows it.
     */
    protected synchronized void postBitmap(RefCountedBitmap bitmap) {
        // Releases the reference this view held, so replacing a bitmap does not keep the old one
        // alive.
        if (_bitmap != null) {
            _bitmap.release();
        }
        _bitmap = bitmap;
        // The destination is captured together with the bitmap, so a later change of the requested
        // region does not move a bitmap rendered for the old one.
        _bitmapDestination = _isViewportLayer && _requestedViewport != null ? new Rect(_requestedViewport) : null;
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        // postInvalidate because this runs on the thread that completed the render, not the UI
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Locks against postBitmap and releaseBitmap so the bitmap cannot be swapped or released
        // mid-draw; recycled bitmaps are skipped.
        synchronized (this) {
            if (_bitmap != null) {
                Bitmap bitmap = _bitmap.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (_bitmapDestination != null) {
                        _drawRect.set(_bitmapDestination);
                    } else {
                        _drawRect.set(0, 0, getWidth(), getHeight());
                    }
                    // A null source rect scales the whole bitmap into _drawRect; the filter flag
                    // on the paint smooths that scaling.
                    canvas.drawBitmap(bitmap, null, _drawRect, _paint);
                }
            }
        }
    }

    private synchronized boolean hasBitmap() {
        return _bitmap != null;
    }

    private boolean isInWindow() {
        IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
        // EXIT_FAR and OUTSIDE are not in the window, so results that arrive then are released
        // instead of shown.
        return state == IContentLifecycle.LifecycleState.IN_VIEW || state == IContentLifecycle.LifecycleState.NEAR || state == IContentLifecycle.LifecycleState.FAR;
    }

    private void loadBitmap() {
        if (_isViewportLayer) {
            // The viewport layer renders only on a settled zoom.
            return;
        }
        boolean needed;
        synchronized (this) {
            // Skips when a bitmap is shown or a render is already pending, so repeated lifecycle
            // callbacks queue at most one render.
            needed = _bitmap == null && _pendingRender == null;
        }
        if (needed) {
            requestBitmap();
        }
    }

    private void requestBitmap() {
        if (_isViewportLayer) {
            Rect viewport;
            synchronized (this) {
                viewport = _requestedViewport;
            }
            if (viewport == null) {
                return;
            }
            // Set just before queueing, since the renderer holds a single scale and region for its
            // next render.
            _renderer.setRenderScale(_scalingFactor, viewport);
        }
        // The priority reflects the lifecycle state at request time; a later state change does not
        // re-prioritize a queued render.
        LoadPriority priority = new LoadPriority(_contentType, _lifecycleDelegate.getLifecycleState(), _lifecycleDelegate.getPriority());
        final ListenableFutureTask<RefCountedBitmap> future = _renderer.renderAsync(priority);
        synchronized (this) {
            // Set before the listener is added, so even a render that already finished is matched
            // when its listener runs at once.
            _pendingRender = future;
        }
        future.addListener(new Runnable() {
            @Override
            public void run() {
                onRenderDone(future);
            }
        }, MoreExecutors.directExecutor());
    }

    private void onRenderDone(ListenableFutureTask<RefCountedBitmap> future) {
        // A cancelled render was replaced or released, and get() would throw, so there is nothing
        // to take over.
        if (future.isCancelled()) {
            return;
        }
        RefCountedBitmap bitmap = null;
        try {
            bitmap = future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Out-of-memory failures go to the memory manager, which then counts memory as low for
            // a while; other failures are logged and the view stays without a bitmap.
            if (e.getCause() instanceof OutOfMemoryError) {
                _memoryManager.onOutOfMemory(_asset != null ? _asset.uri : null, _lifecycleDelegate.getLifecycleState());
            } else {
                DpsLog.e(DpsLogCategory.RENDERER, e, "Rendering failed: %s", _renderer);
            }
        }

        boolean keep;
        synchronized (this) {
            // Only the current request may be shown; a render replaced by a newer requestBitmap or
            // dropped by releaseBitmap no longer matches.
            keep = future == _pendingRender;
            if (keep) {
                _pendingRender = null;
            }
        }
        if (bitmap == null) {
            return;
        }
        if (keep && isInWindow()) {
            postBitmap(bitmap);
        } else {
            // This view owns the reference returned by get(), so an unused bitmap must be released
            // here.
            bitmap.release();
        }
    }

    private void releaseBitmap() {
        RefCountedBitmap bitmap;
        synchronized (this) {
            // Clearing _pendingRender first makes any result still arriving get released; the
            // renderer's cancel also drops its queued task from the scheduler.
            if (_pendingRender != null) {
                _pendingRender = null;
                _renderer.cancel();
            }
            bitmap = _bitmap;
            _bitmap = null;
            _bitmapDestination = null;
        }
        if (bitmap != null) {
            bitmap.release();
            // The ready state drops only when a bitmap was actually held.
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            postInvalidate();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _contentType + ", " + _renderer + "]";
    }

    /**
     * Loads in the window and releases outside it.
     */
    private class AssetLifecycleDelegate extends ContentLifecycleDelegate {
        AssetLifecycleDelegate(LoadPriority.ContentType contentType, SignalFactory signalFactory) {
            super(AssetView.this, contentType, signalFactory);
        }

        int getPriority() {
            return getSubPriority();
        }

        @Override
        public void onInView() {
            super.onInView();
            loadBitmap();
        }

        @Override
        public void onNear(int prioritySize, WindowLocation location) {
            super.onNear(prioritySize, location);
            // Viewport layers live only while in view; full-asset layers preload in near and far.
            if (_isViewportLayer) {
                releaseBitmap();
            } else {
                loadBitmap();
            }
        }

        @Override
        public void onFar(int prioritySize, WindowLocation location) {
            super.onFar(prioritySize, location);
            if (_isViewportLayer) {
                releaseBitmap();
            } else {
                loadBitmap();
            }
        }

        @Override
        public void onOutside() {
            super.onOutside();
            releaseBitmap();
        }

        @Override
        public void onExitInView() {
            // Leaving the view frees only the viewport layer; the full bitmap stays for when the
            // content comes back.
            super.onExitInView();
            if (_isViewportLayer) {
                releaseBitmap();
            }
        }

        @Override
        public void onExitFar() {
            super.onExitFar();
            // Freed as soon as the content starts leaving far, not only once it is outside.
            releaseBitmap();
        }
    }
}

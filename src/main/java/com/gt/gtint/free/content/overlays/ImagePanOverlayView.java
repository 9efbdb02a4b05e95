/*
 * Shows one asset bitmap, scaled to cover the overlay, and lets the user pan it with scroll
 * gestures. The lifecycle delegate loads the image at in-view, near and far, and releases it
 * outside or after exiting far. On the first draw with a bitmap, the pan offsets are set to centre
 * the scaled image. After that, canScroll and doScroll both use consumable to clamp each scroll,
 * keeping the offsets between zero and how far the scaled image overhangs the view. onDraw draws
 * the scaled bitmap shifted by those offsets.
 */
package com.gt.gtint.free.content.overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.ImagePanOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * A large image panned inside the overlay's bounds. The image is scaled to cover the bounds and
 * starts centred; scrolls move it until an edge is reached.
 */
public class ImagePanOverlayView extends View implements IOverlayView, HasOnGestureListener {
    /**
     * Filled from the application graph in the constructor, before _image is built with them.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject ThreadUtils _threadUtils;

    private final DynamicContentContext _contentContext;
    private final ImagePanOverlay _overlay;
    private final OverlayAssetBitmap _image;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _drawRect = new Rect();
    /**
     * Pixels of the scaled image hidden left of and above the view; kept within 0 and the overhang
     * by consumable.
     */
    private int _panX = 0;
    private int _panY = 0;
    /**
     * Set on the first draw with a bitmap and never cleared, so centring happens once per view; a
     * later reload keeps the current pan.
     */
    private boolean _centered = false;

    private final OverlayAssetBitmap.Listener _bitmapListener = new OverlayAssetBitmap.Listener() {
        @Override
        public void onBitmapLoaded(OverlayAssetBitmap bitmap) {
            // There is only one image, so any load makes the view fully ready.
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            invalidate();
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Claims the touch so that the scroll callbacks follow.
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta = new Vector2D(scrollDelta);
            // The consumed part is the clamped movement, so on an axis where an edge is reached it
            // is zero.
            descriptor.consumed = consumable(scrollDelta);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
            // The clamp is recomputed against the current offsets rather than taken from the
            // descriptor, and the amount actually moved is returned.
            Vector2D consumed = consumable(scroll);
            _panX += consumed.x;
            _panY += consumed.y;
            invalidate();
            return consumed;
        }
    };

    public ImagePanOverlayView(CollectionContext context, DynamicContentContext contentContext, ImagePanOverlay overlay, float scalingFactor, SignalFactory signalFactory) {
        super(context.getActivity());
        // Injection must come first: the RendererFactory and ThreadUtils fields are null until
        // this call and are used just below.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = contentContext;
        _overlay = overlay;
        _image = overlay.asset != null ? new OverlayAssetBitmap(overlay.asset, _rendererFactory, _threadUtils) : null;
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                load(LifecycleState.IN_VIEW);
            }

            @Override
            public void onNear(int prioritySize, WindowLocation location) {
                super.onNear(prioritySize, location);
                load(LifecycleState.NEAR);
            }

            @Override
            public void onFar(int prioritySize, WindowLocation location) {
                super.onFar(prioritySize, location);
                load(LifecycleState.FAR);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                release();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                release();
            }
        };
        // With no asset there is nothing to load, so the view is ready at once.
        if (_image == null) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_image == null || !_image.isLoaded()) {
            return;
        }
        Bitmap bitmap = _image.getBitmap().getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int width = getScaledWidth(bitmap);
        int height = getScaledHeight(bitmap);
        if (!_centered) {
            _centered = true;
            // Example: a 1200x800 scaled image in a 600x800 view gives _panX = (1200 - 600) / 2 =
            // 300 and _panY = 0; the max with 0 covers a side with no overhang.
            _panX = Math.max(0, (width - getWidth()) / 2);
            _panY = Math.max(0, (height - getHeight()) / 2);
        }
        // The destination is the whole scaled image shifted by the offsets; the parts outside the
        // view fall off the canvas.
        _drawRect.set(-_panX, -_panY, width - _panX, height - _panY);
        canvas.drawBitmap(bitmap, null, _drawRect, _paint);
    }

    /**
     * The image covers the view, keeping its aspect ratio.
     */
    private float getCoverScale(Bitmap bitmap) {
        // The larger ratio makes both sides at least fill the view, e.g. a 1000x500 bitmap in a
        // 400x400 view gives max(0.4, 0.8) = 0.8, an 800x400 image that overhangs by 400 pixels
        // horizontally.
        return Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private int getScaledWidth(Bitmap bitmap) {
        return Math.round(bitmap.getWidth() * getCoverScale(bitmap));
    }

    private int getScaledHeight(Bitmap bitmap) {
        return Math.round(bitmap.getHeight() * getCoverScale(bitmap));
    }

    private OnGestureListener.Vector2D consumable(OnGestureListener.Vector2D delta) {
        // Without a usable bitmap no movement is consumed.
        if (_image == null || !_image.isLoaded() || _image.getBitmap().getBitmap() == null) {
            return new OnGestureListener.Vector2D(0, 0);
        }
        Bitmap bitmap = _image.getBitmap().getBitmap();
        int maxX = Math.max(0, getScaledWidth(bitmap) - getWidth());
        int maxY = Math.max(0, getScaledHeight(bitmap) - getHeight());
        // Clamps the new offset to 0..maxX and returns the change, e.g. with _panX = 380, maxX =
        // 400 and a delta of 50 the offset becomes 400 and only 20 is consumed.
        int x = Math.max(0, Math.min(maxX, _panX + delta.x)) - _panX;
        int y = Math.max(0, Math.min(maxY, _panY + delta.y)) - _panY;
        return new OnGestureListener.Vector2D(x, y);
    }

    private void load(final IContentLifecycle.LifecycleState state) {
        if (_image != null) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _image.load(state, _bitmapListener);
                }
            });
        }
    }

    private void release() {
        if (_image != null) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _image.release();
                    // Readiness drops to NONE here and returns to FULL through the listener on the
                    // next load.
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                    invalidate();
                }
            });
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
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
        // Four bytes per pixel of the declared asset size, e.g. 2000x1500 gives 12000000 bytes;
        // zero when there is no asset or size, or when the image is released outside or past far.
        if (_overlay.asset == null || _overlay.asset.size == null || lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            return 0;
        }
        return _overlay.asset.size.width * _overlay.asset.size.height * 4;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}

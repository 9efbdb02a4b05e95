/*
 * Draws a button overlay as a plain View and turns taps into the overlay's click actions. Up to
 * three asset images (normal, down, selected) are wrapped in OverlayAssetBitmap objects kept in
 * one list. The lifecycle delegate loads them as the view comes in view, near or far, releases
 * them when it goes outside or exits far, and on exit also cancels queued click tasks. The gesture
 * listener sets the pressed flag that onDraw uses to pick an image, and a confirmed tap schedules
 * the click bindings through the collection's OverlayBindingActionService. Flag changes, loads and
 * releases are posted to the UI thread through ThreadUtils.
 */
package com.gt.gtint.free.content.overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.gt.gtint.free.analytics.OverlayTracker;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.ButtonOverlay;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.RendererFactory;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.content.overlays.binding.OverlayActionTasks;
import com.gt.gtint.free.content.overlays.binding.OverlayBindingActionService;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A button (or hyperlink) overlay: shows its normal image, or the down image while pressed, and
 * runs its click bindings when tapped.
 */
public class ButtonOverlayView extends View implements IOverlayView, HasOnGestureListener {
    private final CollectionContext _context;
    private final DynamicContentContext _contentContext;
    private final ButtonOverlay _overlay;
    private final ThreadUtils _threadUtils;
    private final OverlayTracker _tracker;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Null when the overlay has no such asset; createBitmap then adds nothing to _bitmaps.
     */
    private final OverlayAssetBitmap _normalBitmap;
    private final OverlayAssetBitmap _downBitmap;
    private final OverlayAssetBitmap _selectedBitmap;
    /**
     * Holds only the images that exist, in the order normal, down, selected; an empty list marks
     * an invisible hotspot.
     */
    private final List<OverlayAssetBitmap> _bitmaps = new ArrayList<OverlayAssetBitmap>();
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw so no Rect is allocated per frame.
     */
    private final Rect _drawRect = new Rect();
    private boolean _pressed = false;

    private final OverlayAssetBitmap.Listener _bitmapListener = new OverlayAssetBitmap.Listener() {
        @Override
        public void onBitmapLoaded(OverlayAssetBitmap bitmap) {
            // Readiness follows the normal image; without a normal image, the first image to load
            // marks the button fully ready. A down or selected image loading alongside a normal
            // one only repaints.
            if (bitmap == _normalBitmap || _normalBitmap == null) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }
            invalidate();
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Returning true claims the touch so that the up, cancel and tap callbacks reach this
            // listener.
            setPressedImage(true);
            return true;
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            setPressedImage(false);
            // Only clears the pressed look; the click itself is run from onSingleTapConfirmed.
            return false;
        }

        @Override
        public void onCancel() {
            setPressedImage(false);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            setPressedImage(false);
            // The tap counts as handled only when at least one click task was scheduled.
            return onClick();
        }
    };

    public ButtonOverlayView(CollectionContext context, DynamicContentContext contentContext, ButtonOverlay overlay, IOverlayDataStore store, RendererFactory rendererFactory,
                             SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
        super(context.getActivity());
        _context = context;
        _contentContext = contentContext;
        _overlay = overlay;
        _threadUtils = threadUtils;
        // The dynamic content must be an Article; any other type fails this cast with a
        // ClassCastException.
        _tracker = new OverlayTracker(overlay, (Article) contentContext.getDynamicContent(), context.getCollectionElement());
        // The images are created before the lifecycle delegate and the empty check below, because
        // createBitmap is what fills _bitmaps.
        _normalBitmap = createBitmap(overlay.normalAsset, rendererFactory);
        _downBitmap = createBitmap(overlay.downAsset, rendererFactory);
        _selectedBitmap = createBitmap(overlay.selectedAsset, rendererFactory);
        // Each lifecycle step runs the base delegate's handling first and then loads or frees the
        // images for the new distance.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                loadBitmaps(LifecycleState.IN_VIEW);
            }

            @Override
            public void onNear(int prioritySize, WindowLocation location) {
                super.onNear(prioritySize, location);
                loadBitmaps(LifecycleState.NEAR);
            }

            @Override
            public void onFar(int prioritySize, WindowLocation location) {
                super.onFar(prioritySize, location);
                loadBitmaps(LifecycleState.FAR);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                releaseBitmaps();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                releaseBitmaps();
                // Leaving far range also drops this button's queued click tasks, so a pending
                // action does not run once the button has left range.
                cancelActions();
            }
        };
        if (_bitmaps.isEmpty()) {
            // An invisible hotspot is ready at once.
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
    }

    public OverlayTracker getTracker() {
        return _tracker;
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
        // Outside or after exiting far the images are released, so they count as zero.
        if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            return 0;
        }
        int estimate = 0;
        for (OverlayAssetBitmap bitmap : _bitmaps) {
            Asset asset = bitmap.getAsset();
            if (asset.size != null) {
                // Four bytes per pixel of each declared size, e.g. a 200x100 normal image plus a
                // 200x100 down image gives 2 * 200 * 100 * 4 = 160000 bytes; an asset without a
                // size adds nothing.
                estimate += asset.size.width * asset.size.height * 4;
            }
        }
        return estimate;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The down image is used only while pressed and once it has loaded; otherwise the normal
        // image is chosen.
        OverlayAssetBitmap image = _pressed && _downBitmap != null && _downBitmap.isLoaded() ? _downBitmap : _normalBitmap;
        // The selected image is the fallback when the chosen image is missing or not loaded yet,
        // e.g. a button that has only a selected asset.
        if ((image == null || !image.isLoaded()) && _selectedBitmap != null) {
            image = _selectedBitmap;
        }
        if (image != null && image.isLoaded()) {
            RefCountedBitmap refCountedBitmap = image.getBitmap();
            Bitmap bitmap = refCountedBitmap.getBitmap();
            // A missing or recycled bitmap is skipped instead of drawn.
            if (bitmap != null && !bitmap.isRecycled()) {
                // The image is stretched to the view's full size; its aspect ratio is not kept.
                _drawRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmap, null, _drawRect, _paint);
            }
        }
    }

    /**
     * Runs every click binding of the button through the binding service.
     */
    private boolean onClick() {
        OverlayBindingActionService bindingService = _context.getOverlayBindingActionService();
        boolean handled = false;
        // Bindings of other types are ignored, and a CLICK binding whose action yields no task
        // does not count as handled.
        for (OnEventOverlayBinding binding : _overlay.bindings) {
            if (binding.type == OnEventOverlayBinding.Type.CLICK) {
                Runnable task = OverlayActionTasks.createTaskForAction(_context, binding.action, this, _overlay.id, OnEventOverlayBinding.Type.CLICK);
                if (task != null) {
                    // Tasks are scheduled under this overlay's id and the CLICK type, the same key
                    // cancelActions uses to drop them.
                    bindingService.schedule(task, _overlay.id, OnEventOverlayBinding.Type.CLICK);
                    handled = true;
                }
            }
        }
        return handled;
    }

    private void cancelActions() {
        OverlayBindingActionService bindingService = _context.getOverlayBindingActionService();
        // Without a binding service there is nothing to cancel.
        if (bindingService != null) {
            bindingService.cancelTasks(_overlay.id, OnEventOverlayBinding.Type.CLICK);
        }
    }

    private void setPressedImage(final boolean pressed) {
        // The flag is only read and written on the UI thread, where onDraw also reads it.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No repaint when the pressed state is unchanged, e.g. a tap after the up event
                // already cleared it.
                if (_pressed != pressed) {
                    _pressed = pressed;
                    invalidate();
                }
            }
        });
    }

    private OverlayAssetBitmap createBitmap(Asset asset, RendererFactory rendererFactory) {
        if (asset == null) {
            return null;
        }
        OverlayAssetBitmap bitmap = new OverlayAssetBitmap(asset, rendererFactory, _threadUtils);
        _bitmaps.add(bitmap);
        return bitmap;
    }

    private void loadBitmaps(final IContentLifecycle.LifecycleState state) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OverlayAssetBitmap bitmap : _bitmaps) {
                    // Every image is loaded with the same lifecycle state and the shared listener,
                    // which sets readiness and repaints as each one finishes.
                    bitmap.load(state, _bitmapListener);
                }
            }
        });
    }

    private void releaseBitmaps() {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OverlayAssetBitmap bitmap : _bitmaps) {
                    bitmap.release();
                }
                // An invisible hotspot has nothing to reload and keeps its FULL readiness; a
                // button with images drops to NONE until an image loads again.
                if (!_bitmaps.isEmpty()) {
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                }
                invalidate();
            }
        });
    }
}

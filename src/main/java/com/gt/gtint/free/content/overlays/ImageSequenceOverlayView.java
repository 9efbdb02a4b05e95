/*
 * Plays an image sequence overlay as a flip-book driven by taps and horizontal scrolls. Gesture
 * and lifecycle callbacks call showFrame, which records the wanted index and, if no decode is
 * running, starts decodeRequestedFrames on the background executor; that loop decodes the newest
 * requested frame into one shared bitmap until no request is left. _decodeLock guards the request
 * slot, _bitmapLock serialises decoding and recycling of the bitmap, and the view's own monitor
 * guards the reference onDraw reads. Going outside or past far clears requests and recycles the
 * bitmap on the executor.
 */
package com.gt.gtint.free.content.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.ImageSequenceOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A flip-book of frames: a horizontal drag scrubs through them (one frame per step of the view
 * width divided by the frame count) and a tap shows the next one. Frames are decoded one at a time
 * into the same bitmap.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, HasOnGestureListener {
    @Inject BitmapFactory _bitmapFactory;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;

    private final DynamicContentContext _contentContext;
    private final ImageSequenceOverlay _overlay;
    private final List<Asset> _frames = new ArrayList<Asset>();
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect _drawRect = new Rect();
    /**
     * Guards the frame requests.
     */
    private final Object _decodeLock = new Object();
    /**
     * Held while the shared frame bitmap is decoded into or recycled.
     */
    private final Object _bitmapLock = new Object();
    /**
     * Options returned by the last decode and passed into the next; its inBitmap is taken as the
     * decoded frame.
     */
    private Options _options = null;
    /**
     * The bitmap onDraw draws; changed only while holding the view's monitor.
     */
    private Bitmap _frameBitmap = null;
    /**
     * Index of the last frame that decoded successfully; taps and scrubs step from it.
     */
    private int _frameIndex = 0;
    /**
     * -1 when no decode loop runs; otherwise the newest wanted index, which the running loop picks
     * up.
     */
    private int _requestedFrame = -1;
    /**
     * Horizontal scroll not yet turned into frame steps; cleared on every touch down.
     */
    private float _scrubDistance = 0;

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            _scrubDistance = 0;
            // With one frame or none there is nothing to flip, so the touch is declined.
            return _frames.size() > 1;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            if (_frames.size() > 1) {
                // Wraps around, e.g. with 5 frames a tap on frame 4 shows frame 0.
                showFrame((_frameIndex + 1) % _frames.size());
                return true;
            }
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta = new Vector2D(scrollDelta);
            // Only horizontal movement is claimed, and only when there is more than one frame.
            descriptor.consumed = new Vector2D(_frames.size() > 1 ? scrollDelta.x : 0, 0);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
            if (_frames.size() < 2 || getWidth() == 0) {
                return new Vector2D(0, 0);
            }
            _scrubDistance += scroll.x;
            // Example: a 500-pixel-wide view with 10 frames gives a 50-pixel step; 120 pixels of
            // scroll moves 2 frames and keeps 20 for the next call, and -120 moves 2 frames back.
            // The cast truncates toward zero, so the leftover keeps its sign.
            float step = getWidth() / (float) _frames.size();
            int frames = (int) (_scrubDistance / step);
            if (frames != 0) {
                _scrubDistance -= frames * step;
                int size = _frames.size();
                // Adding size before the second modulo keeps the index non-negative, e.g. index 1
                // moved back 3 of 10 frames gives ((-2 % 10) + 10) % 10 = 8.
                showFrame(((_frameIndex + frames) % size + size) % size);
            }
            // All horizontal scroll is reported consumed, even when no frame changes.
            return new Vector2D(scroll.x, 0);
        }
    };

    public ImageSequenceOverlayView(CollectionContext context, DynamicContentContext contentContext, ImageSequenceOverlay overlay, BitmapUtils bitmapUtils) {
        super(context.getActivity());
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = contentContext;
        _overlay = overlay;
        // A null asset list leaves the sequence empty, and the view is then marked ready at once
        // below.
        if (overlay.assets != null) {
            _frames.addAll(overlay.assets);
        }
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), _signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                // In view and near both redisplay the current frame, which decodes it again after
                // a release; far is not handled, so a decoded frame stays in memory at far range.
                showFrame(_frameIndex);
            }

            @Override
            public void onNear(int prioritySize, WindowLocation location) {
                super.onNear(prioritySize, location);
                showFrame(_frameIndex);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                releaseFrame();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                releaseFrame();
            }
        };
        if (_frames.isEmpty()) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    /**
     * Decodes the frame in the background; the newest request wins.
     */
    public void showFrame(final int index) {
        // Out-of-range indexes are ignored, which also covers an empty sequence.
        if (index < 0 || index >= _frames.size()) {
            return;
        }
        synchronized (_decodeLock) {
            // While a loop runs, only the wanted index is replaced, so fast scrubbing decodes the
            // latest frame instead of every step.
            boolean busy = _requestedFrame >= 0;
            _requestedFrame = index;
            if (busy) {
                return;
            }
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                decodeRequestedFrames();
            }
        });
    }

    private void decodeRequestedFrames() {
        while (true) {
            final int index;
            synchronized (_decodeLock) {
                index = _requestedFrame;
                if (index < 0) {
                    return;
                }
            }
            boolean decoded;
            synchronized (_bitmapLock) {
                // The previous bitmap is reused for the next frame, so it is detached from drawing
                // first.
                synchronized (this) {
                    _frameBitmap = null;
                }
                // The previous options, with their bitmap, are handed to the decoder, and the
                // options it returns become the shared state.
                _options = _bitmapFactory.decodeAssetWithoutBitmapPool(_overlay, _lifecycleDelegate.getLifecycleState(), _frames.get(index), _options);
                // A null inBitmap means no frame was produced; _frameIndex then stays as it was
                // and readiness is not raised.
                decoded = _options.inBitmap != null;
                synchronized (this) {
                    _frameBitmap = _options.inBitmap;
                    if (decoded) {
                        _frameIndex = index;
                    }
                }
            }
            synchronized (_decodeLock) {
                // The slot is cleared only if no newer request came in meanwhile; otherwise the
                // loop runs again. Example: while frame 3 decodes, requests for 4 and 5 leave 5 in
                // the slot, so 5 is decoded next and 4 is skipped.
                if (_requestedFrame == index) {
                    _requestedFrame = -1;
                }
            }
            final boolean ready = decoded;
            // Readiness and repaint go to the UI thread after every pass, failed ones included, so
            // the view reflects the current reference.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ready) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                    }
                    invalidate();
                }
            });
        }
    }

    private void releaseFrame() {
        synchronized (_decodeLock) {
            // Clearing the slot first makes a running loop stop after its current frame and lets
            // the next showFrame start a new loop.
            _requestedFrame = -1;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the bitmap lock keeps recycling from overlapping a decode into the same
                // bitmap.
                synchronized (_bitmapLock) {
                    synchronized (ImageSequenceOverlayView.this) {
                        _frameBitmap = null;
                    }
                    if (_options != null && _options.inBitmap != null) {
                        _options.inBitmap.recycle();
                    }
                    // Without options, the next decode starts with no bitmap from an earlier
                    // frame.
                    _options = null;
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                        invalidate();
                    }
                });
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_frameBitmap != null && !_frameBitmap.isRecycled()) {
            _drawRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(_frameBitmap, null, _drawRect, _paint);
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
        if (_frames.isEmpty() || _frames.get(0).size == null || lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            return 0;
        }
        // Only the first frame's declared size is counted, since all frames share one bitmap, e.g.
        // 800x600 frames give 1920000 bytes.
        return _frames.get(0).size.width * _frames.get(0).size.height * 4;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}

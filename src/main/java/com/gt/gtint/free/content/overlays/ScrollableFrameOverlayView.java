/*
 * Builds the child overlays of a scrollable frame into an inner FrameLayout, placing each one
 * scaled and positioned relative to the frame's own top-left. It records the furthest right and
 * bottom child edge as the content size. Scrolling moves the inner layout, never below 0 or beyond
 * the content size minus the visible size. canScroll and doScroll both report only the part of a
 * requested delta that fits, leaving the rest to the caller. All children are built up front, and
 * every lifecycle call is forwarded to each of them.
 */
package com.gt.gtint.free.content.overlays;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.ScrollableFrameOverlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.WindowLocation;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A frame that scrolls its child overlays inside the overlay's bounds. The frame consumes the part
 * of a scroll it can follow and leaves the rest to the page.
 */
public class ScrollableFrameOverlayView extends FrameLayout implements IOverlayView, HasOnGestureListener {
    /**
     * Field-injected by the inject call in the constructor, which must run before the children are
     * built.
     */
    @Inject OverlayFactory _overlayFactory;

    private final DynamicContentContext _contentContext;
    private final ScrollableFrameOverlay _overlay;
    /**
     * The inner layout is what scrolls; the outer frame stays in place and clips it.
     */
    private final FrameLayout _content;
    private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Content extent in pixels, taken only from children with bounds; children without bounds add
     * nothing.
     */
    private int _contentWidth = 0;
    private int _contentHeight = 0;

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            // Claims every down so the frame receives the scroll that follows.
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            ScrollDescriptor descriptor = new ScrollDescriptor();
            // The full requested delta is copied, and the part that fits is recorded separately as
            // consumed.
            descriptor.delta = new Vector2D(scrollDelta);
            descriptor.consumed = consumable(scrollDelta);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
            // Recomputed from the current scroll position rather than taken from the descriptor,
            // so the amount scrolled and returned always fits the present position.
            Vector2D consumed = consumable(scroll);
            _content.scrollBy(consumed.x, consumed.y);
            return consumed;
        }
    };

    public ScrollableFrameOverlayView(CollectionContext context, DynamicContentContext contentContext, ScrollableFrameOverlay overlay, float scalingFactor, SignalFactory signalFactory) {
        super(context.getActivity());
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _contentContext = contentContext;
        _overlay = overlay;
        setClipChildren(true);
        _content = new FrameLayout(context.getActivity());
        addView(_content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Without bounds, the origin is 0,0, and child bounds are used as they are.
        int originX = overlay.bounds != null ? overlay.bounds.left : 0;
        int originY = overlay.bounds != null ? overlay.bounds.top : 0;
        if (overlay.children != null) {
            for (Overlay child : overlay.children) {
                IOverlayView view = _overlayFactory.contentForOverlay(context, contentContext, child, scalingFactor, null);
                // Children the factory cannot build are skipped and count neither toward the
                // content size nor the lifecycle.
                if (view == null || view.getView() == null) {
                    continue;
                }
                LayoutParams params;
                if (child.bounds != null) {
                    // For example, with scalingFactor 2, a child at left 110, top 50, 100 by 40,
                    // and a frame origin of 100,0, the result is 200 by 80 px at margins 20 and
                    // 100, so the content becomes at least 220 wide and 180 tall.
                    params = new LayoutParams(Math.round(child.bounds.width() * scalingFactor), Math.round(child.bounds.height() * scalingFactor));
                    params.leftMargin = Math.round((child.bounds.left - originX) * scalingFactor);
                    params.topMargin = Math.round((child.bounds.top - originY) * scalingFactor);
                    _contentWidth = Math.max(_contentWidth, params.leftMargin + params.width);
                    _contentHeight = Math.max(_contentHeight, params.topMargin + params.height);
                } else {
                    // Such a child fills the inner layout and does not widen the scrollable range.
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                _children.add(view);
                _content.addView(view.getView(), params);
            }
        }

        // Unlike the multi-state view, every call is forwarded immediately to all children, since
        // they all exist from construction.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onNear(int prioritySize, WindowLocation location) {
                super.onNear(prioritySize, location);
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onNear(prioritySize, location);
                }
            }

            @Override
            public void onFar(int prioritySize, WindowLocation location) {
                super.onFar(prioritySize, location);
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onFar(prioritySize, location);
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onExitFar();
                }
            }
        };
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    /**
     * Clamps the target scroll position to [0, max] and returns its distance from the current one.
     * For example, content 500 wide in a 300-wide frame gives maxX 200; at scrollX 150, a delta of
     * 80 yields 50, and a delta of -200 yields -150. Content no larger than the frame gives max 0,
     * so nothing is consumed.
     */
    private OnGestureListener.Vector2D consumable(OnGestureListener.Vector2D delta) {
        int maxX = Math.max(0, _contentWidth - getWidth());
        int maxY = Math.max(0, _contentHeight - getHeight());
        int x = Math.max(0, Math.min(maxX, _content.getScrollX() + delta.x)) - _content.getScrollX();
        int y = Math.max(0, Math.min(maxY, _content.getScrollY() + delta.y)) - _content.getScrollY();
        return new OnGestureListener.Vector2D(x, y);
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
        // Sums every child's estimate, since all children exist for the frame's whole life.
        int estimate = 0;
        for (IOverlayView child : _children) {
            estimate += child.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}

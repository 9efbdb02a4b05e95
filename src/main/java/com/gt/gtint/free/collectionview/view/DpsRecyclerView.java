/*
 * Connects the central gesture dispatcher to RecyclerView scrolling. The listener reports which
 * vertical delta this view can take, applies it with scrollBy and reports what actually moved. It
 * also turns mostly vertical flings into RecyclerView flings. A _scrolled flag, reset on down,
 * tells onUp whether to call the trackScroll hook.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;

/**
 * A RecyclerView scrolled by the app's central gesture dispatcher instead of its own touch handling:
 * vertical scroll deltas become scrollBy calls and flings become RecyclerView flings.
 */
public class DpsRecyclerView extends RecyclerView implements HasOnGestureListener {

    /**
     * Set when a gesture moved the content; cleared on down and again after trackScroll runs.
     */
    private boolean _scrolled = false;

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent ev) {
            _scrolled = false;
            // A new touch halts any fling that is still running.
            stopScroll();
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            // Declines a purely horizontal delta, a layout that does not scroll vertically, or
            // content already at its end in the delta's direction; e.g. y > 0 asks whether the
            // content can scroll down.
            if (scrollDelta.y == 0 || !canScrollVertically()
                    || !canScrollVertically(scrollDelta.y > 0 ? 1 : -1)) {
                return null;
            }
            final ScrollDescriptor descriptor = new ScrollDescriptor();
            // Only the vertical part is claimed; x stays 0.
            descriptor.delta = new Vector2D(0, scrollDelta.y);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
            final int before = computeVerticalScrollOffset();
            scrollBy(0, descriptor.delta.y);
            // The real distance is measured from the scroll offset, because scrollBy may move less
            // near the ends; e.g. asking for 50 with 20 left reports 20.
            final int moved = computeVerticalScrollOffset() - before;
            _scrolled |= moved != 0;
            descriptor.consumed = new Vector2D(0, moved);
            return descriptor.consumed;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings that are mostly horizontal are declined, e.g. vx 800 with vy 300 returns
            // false.
            if (!canScrollVertically() || Math.abs(velocityY) < Math.abs(velocityX)) {
                return false;
            }
            _scrolled = true;
            // velocityY is negated and truncated to int before RecyclerView.fling, and fling's
            // result is returned.
            return fling(0, (int) -velocityY);
        }

        @Override
        public boolean onUp(MotionEvent ev) {
            // trackScroll fires once for each gesture that scrolled or flung.
            if (_scrolled) {
                _scrolled = false;
                trackScroll();
            }
            return false;
        }
    };

    public DpsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the content scrolls vertically at all; subclasses may narrow this.
     */
    protected boolean canScrollVertically() {
        final LayoutManager layoutManager = getLayoutManager();
        return layoutManager != null && layoutManager.canScrollVertically();
    }

    /**
     * Called when a user scroll ends; an analytics hook for subclasses.
     */
    protected void trackScroll() {
    }

    /**
     * Touches are left to the central gesture dispatcher, which scrolls this view through its
     * gesture listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // RecyclerView's own dragging never runs.
        return false;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}

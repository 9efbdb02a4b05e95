/*
 * Scrolls a single child on both axes, clamping every position to the child's extent, and runs
 * flings with an OverScroller that is advanced from computeScroll on each frame. While a fling
 * runs the view is registered with the shared gesture detector as a view in motion, and it is
 * removed when the fling ends, is stopped or the view detaches. _inMotion makes registering and
 * unregistering happen at most once each. Scroll limits come from the first child's laid-out size,
 * so they are zero until that child exists and has been laid out.
 */
package com.gt.gtint.free.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.gesture.DpsGestureDetector;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * A container that scrolls its content on both axes (fixed-layout pages). Scrolls and flings are
 * driven by the owning controller from the central gesture detector, which is told while the view
 * is still moving on its own.
 */
public class ScrollView2D extends FrameLayout {

    @Inject ThreadUtils _threadUtils;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject ScrollerFactory _scrollerFactory;

    private OverScroller _scroller;
    /**
     * True exactly while this view is registered with the gesture detector, so repeated start or
     * end calls do not register or remove it twice.
     */
    private boolean _inMotion = false;

    public ScrollView2D(Context context) {
        this(context, null);
    }

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Needs the injected factory, so it must follow the inject call.
        _scroller = _scrollerFactory.createOverScroller(context);
        setClipChildren(true);
    }

    /**
     * The content is measured at its own size on both axes, so it may be larger than this view.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Only a fixed width or height is measured exactly, whatever the parent allows, which is
        // what lets content grow beyond this view; MATCH_PARENT and WRAP_CONTENT still get the
        // usual spec bounded by the parent.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        child.measure(widthSpec, heightSpec);
    }

    public int getMaxScrollX() {
        // Content 1500 wide in a 1000-wide view allows 500; content narrower than the view allows
        // 0.
        return Math.max(0, getContentWidth() - getWidth());
    }

    public int getMaxScrollY() {
        return Math.max(0, getContentHeight() - getHeight());
    }

    /**
     * Scroll positions are kept inside the content.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including fling steps, is held between 0 and the maximum on each axis.
        super.scrollTo(clamp(x, getMaxScrollX()), clamp(y, getMaxScrollY()));
    }

    public void fling(int velocityX, int velocityY) {
        // Any running fling is aborted first so the new one starts from the current position.
        stopScrolling();
        // Velocities are negated so the content moves with the finger, and the fling's bounds are
        // the same scroll limits scrollTo enforces.
        _scroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
        startMotion();
    }

    public void stopScrolling() {
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
        }
        endMotion();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each frame moves to the scroller's position and requests the next
        // frame until the scroller finishes, then the view leaves the in-motion set.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            endMotion();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any fling so a detached view is not left registered as in motion.
        stopScrolling();
        super.onDetachedFromWindow();
    }

    private void startMotion() {
        if (!_inMotion) {
            _inMotion = true;
            _gestureDetector.addViewInMotion(this);
        }
        postInvalidateOnAnimation();
    }

    private void endMotion() {
        if (_inMotion) {
            _inMotion = false;
            _gestureDetector.removeViewInMotion(this);
        }
    }

    private int getContentWidth() {
        // The content is the first child; with no child the size is 0 and nothing can scroll.
        return getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
    }

    private int getContentHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}

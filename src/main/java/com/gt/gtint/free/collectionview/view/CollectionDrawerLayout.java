/*
 * Gates the left drawer's touch handling. DrawerLayout sees events only while the drawer is open
 * or visible, or while a gesture that began near the left edge of an unlocked drawer is under way.
 * onInterceptTouchEvent marks such a gesture on ACTION_DOWN, and onTouchEvent clears the mark when
 * the gesture ends.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * The activity's drawer layout. Touches reach the drawer only while it is open or when a gesture
 * starts at the left edge; everything else is left to the app's own gesture handling, so horizontal
 * paging is not taken over by the drawer.
 */
public class CollectionDrawerLayout extends DrawerLayout {

    /**
     * Distance in pixels from the left edge within which a swipe may open the drawer.
     */
    public static final int SWIPE_OPEN_THRESHOLD = 40;

    /**
     * True from an edge ACTION_DOWN until the matching up or cancel reaches onTouchEvent.
     */
    private boolean _edgeGesture = false;

    public CollectionDrawerLayout(Context context) {
        super(context);
    }

    public CollectionDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean drawerInUse() {
        return isDrawerOpen(Gravity.LEFT) || isDrawerVisible(Gravity.LEFT) || _edgeGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Compared in raw pixels, so e.g. a touch at x 30 is an edge gesture on any density; a
            // locked drawer never starts one.
            _edgeGesture = ev.getX() < SWIPE_OPEN_THRESHOLD
                    && getDrawerLockMode(Gravity.LEFT) == LOCK_MODE_UNLOCKED;
        }
        // The short-circuit keeps the parent's drawer tracking from seeing events while the drawer
        // is not in use.
        return drawerInUse() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read before the flag is cleared, so the closing up or cancel still reaches DrawerLayout
        // and it can settle the drawer.
        final boolean inUse = drawerInUse();
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            _edgeGesture = false;
        }
        return inUse && super.onTouchEvent(ev);
    }
}

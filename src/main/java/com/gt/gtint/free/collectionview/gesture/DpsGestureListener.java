/*
 * Acts as the one listener of a platform GestureDetector and ScaleGestureDetector and passes their
 * callbacks on to listeners supplied by views. onDown rebuilds the target lists from a hit test at
 * the touch point, and every later callback of that gesture uses those lists until the next down.
 * Down, show-press, long-press and up reach every target, while taps, flings and double-tap
 * callbacks stop at the first target returning true. Scroll deltas are locked to one axis and
 * shared out along the chain, and a pinch goes to the first scale target that accepts it. The tap
 * flag and scroll axis carry state between the callbacks of one gesture.
 */
package com.gt.gtint.free.collectionview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.webview.DpsSystemWebView;
import com.gt.gtint.free.webview.DpsWebViewContext;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The central gesture dispatcher. On each down it hit-tests the view tree under the root for views
 * that take gestures (HasOnGestureListener, HasOnDoubleTapListener, HasOnScaleGestureListener),
 * deepest first, and routes the gesture's events to them. Scrolls are offered along the chain until
 * consumed; the external (HUD) listener gets its turn on down and on taps nobody consumed.
 */
@Singleton
public class DpsGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Subtree searched on each down; with no root, findTargets leaves every target list empty and
     * only the external listener is called.
     */
    private View _root = null;
    /**
     * Gets onDown and onUp always, and onSingleTapConfirmed only for taps no view consumed, and
     * only if it also implements OnDoubleTapListener.
     */
    private OnGestureListener _externalListener = null;

    /** Listeners under the current down, deepest first. */
    private final List<OnGestureListener> _gestureTargets = new ArrayList<>();
    /**
     * Same deepest-first order; also holds gesture listeners that implement OnDoubleTapListener,
     * so they get taps, double taps and double-tap events.
     */
    private final List<GestureDetector.OnDoubleTapListener> _doubleTapTargets = new ArrayList<>();
    /**
     * Pinch candidates, deepest first; only the first to accept onScaleBegin is used.
     */
    private final List<ScaleGestureDetector.OnScaleGestureListener> _scaleTargets = new ArrayList<>();
    /**
     * The scale target that accepted the current pinch; it alone gets onScale and onScaleEnd.
     */
    private ScaleGestureDetector.OnScaleGestureListener _activeScaleTarget = null;

    /** True once a view consumed the tap-up of the current gesture. */
    private boolean _tapConsumed = false;
    /** The axis the current scroll is locked to: 0 none yet, 1 horizontal, 2 vertical. */
    private int _scrollAxis = 0;

    @Inject
    public DpsGestureListener() {
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setExternalOnGestureListener(OnGestureListener listener) {
        _externalListener = listener;
    }

    /**
     * Drops the targets of the gesture in progress.
     */
    public void reset() {
        // Called by findTargets at the start of every down, so the targets of one gesture never
        // carry into the next.
        _gestureTargets.clear();
        _doubleTapTargets.clear();
        _scaleTargets.clear();
        _activeScaleTarget = null;
        _tapConsumed = false;
        _scrollAxis = 0;
    }

    /**
     * Rebuilds the target lists for the gesture that starts with e; a point outside the root
     * leaves them empty.
     */
    private void findTargets(MotionEvent e) {
        reset();
        if (_root == null) {
            return;
        }
        // Events may come from the window or be re-targeted by a web view, so screen coordinates are
        // used and made relative to the window's root view, the space of the global visible rects.
        final int[] rootLocation = new int[2];
        _root.getRootView().getLocationOnScreen(rootLocation);
        final List<View> hits = new ArrayList<>();
        // For example, raw (300, 900) with the root view at screen (0, 100) tests the point (300,
        // 800).
        hitTest(_root, (int) e.getRawX() - rootLocation[0], (int) e.getRawY() - rootLocation[1], hits);
        // Deepest views first.
        for (int i = hits.size() - 1; i >= 0; i--) {
            // hits lists parents before children, so walking it backwards puts children ahead of
            // parents and later siblings ahead of earlier ones.
            final View view = hits.get(i);
            if (view instanceof DpsSystemWebView && ((DpsSystemWebView) view).getDpsWebViewContext() != null) {
                // A content web view takes gestures through its web view context.
                final DpsWebViewContext context = ((DpsSystemWebView) view).getDpsWebViewContext();
                // The contains checks keep a listener that is reached through several hit views,
                // or through both a context and a view, to one entry, so it is called once per
                // event.
                if (context.getOnGestureListener() != null && !_gestureTargets.contains(context.getOnGestureListener())) {
                    _gestureTargets.add(context.getOnGestureListener());
                }
                if (context.getOnDoubleTapListener() != null && !_doubleTapTargets.contains(context.getOnDoubleTapListener())) {
                    _doubleTapTargets.add(context.getOnDoubleTapListener());
                }
            }
            if (view instanceof HasOnGestureListener) {
                final OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
                if (listener != null && !_gestureTargets.contains(listener)) {
                    _gestureTargets.add(listener);
                }
                // Such a listener (e.g. an overlay's) takes its single taps in onSingleTapConfirmed.
                if (listener instanceof GestureDetector.OnDoubleTapListener && !_doubleTapTargets.contains(listener)) {
                    _doubleTapTargets.add((GestureDetector.OnDoubleTapListener) listener);
                }
            }
            if (view instanceof HasOnDoubleTapListener) {
                final GestureDetector.OnDoubleTapListener listener = ((HasOnDoubleTapListener) view).getOnDoubleTapListener();
                if (listener != null && !_doubleTapTargets.contains(listener)) {
                    _doubleTapTargets.add(listener);
                }
            }
            if (view instanceof HasOnScaleGestureListener) {
                final ScaleGestureDetector.OnScaleGestureListener listener = ((HasOnScaleGestureListener) view).getOnScaleGestureListener();
                if (listener != null && !_scaleTargets.contains(listener)) {
                    _scaleTargets.add(listener);
                }
            }
        }
    }

    /**
     * Collects the visible views containing the point (window coordinates), parents before children.
     */
    private static void hitTest(View view, int x, int y, List<View> hits) {
        final boolean visible = view.getVisibility() == View.VISIBLE
                || (view instanceof VisibilityOverrider && ((VisibilityOverrider) view).actingVisible());
        // && binds tighter than ||, so this returns when the view is not visible, or when it is
        // not shown and is not a VisibilityOverrider; an overrider skips the isShown check.
        if (!visible || !view.isShown() && !(view instanceof VisibilityOverrider)) {
            return;
        }
        final Rect rect = new Rect();
        // getGlobalVisibleRect is false for a view clipped out entirely, so such a view and its
        // children are never hit.
        if (!view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return;
        }
        hits.add(view);
        // Every child containing the point is collected, not only the topmost, so overlapping
        // siblings all become targets.
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hitTest(group.getChildAt(i), x, y, hits);
            }
        }
    }

    // GestureDetector.OnGestureListener

    @Override
    public boolean onDown(MotionEvent e) {
        findTargets(e);
        // Every target hears the down whatever it returns; none can claim it.
        for (OnGestureListener listener : _gestureTargets) {
            listener.onDown(e);
        }
        if (_externalListener != null) {
            _externalListener.onDown(e);
        }
        // Always true, so the detector keeps reporting this gesture.
        return true;
    }

    /**
     * Called by the detector on ACTION_UP; lets scrolling targets settle (snap, track).
     */
    public boolean onUp(MotionEvent e) {
        boolean consumed = false;
        // Iterating a copy lets a callback change the target lists, for example through reset(),
        // without a ConcurrentModificationException; all targets get onUp even after one returns
        // true.
        for (OnGestureListener listener : new ArrayList<>(_gestureTargets)) {
            consumed |= listener.onUp(e);
        }
        if (_externalListener != null) {
            consumed |= _externalListener.onUp(e);
        }
        // Clearing the axis lets the next gesture lock its own.
        _scrollAxis = 0;
        return consumed;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Show-press, like long-press, reaches every target and cannot be consumed.
        for (OnGestureListener listener : _gestureTargets) {
            listener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<>(_gestureTargets)) {
            if (listener.onSingleTapUp(e)) {
                // Recorded so onSingleTapConfirmed keeps this tap from the external listener;
                // later targets do not see it.
                _tapConsumed = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The first move of a gesture decides its axis, so a page swipe does not also scroll a list.
        if (_scrollAxis == 0) {
            // Ties go vertical: first distances (-12, 3) lock horizontal, (5, 5) lock vertical.
            _scrollAxis = Math.abs(distanceX) > Math.abs(distanceY) ? 1 : 2;
        }
        // Only the locked axis is kept, rounded to whole pixels; a delta of 0.4 on a horizontal
        // lock rounds to (0, 0), so the loop stops at once and false is returned.
        OnGestureListener.Vector2D remaining = _scrollAxis == 1
                ? new OnGestureListener.Vector2D(Math.round(distanceX), 0)
                : new OnGestureListener.Vector2D(0, Math.round(distanceY));
        boolean consumed = false;
        for (OnGestureListener listener : new ArrayList<>(_gestureTargets)) {
            if (remaining.x == 0 && remaining.y == 0) {
                break;
            }
            // allowScroll may trim the delta before this target scrolls; null ends the chain.
            remaining = listener.allowScroll(remaining);
            if (remaining == null) {
                break;
            }
            // A null descriptor means this target does not scroll by the delta, so it passes
            // unchanged to the next target.
            final OnGestureListener.ScrollDescriptor descriptor = listener.canScroll(remaining);
            if (descriptor == null) {
                continue;
            }
            final OnGestureListener.Vector2D done = listener.doScroll(remaining, new OnGestureListener.Vector2D(0, 0), descriptor);
            if (done != null) {
                consumed = true;
                // The rest goes on outward: with (-12, 0) remaining and (-5, 0) done, the next
                // target is offered (-7, 0).
                remaining = new OnGestureListener.Vector2D(remaining.x - done.x, remaining.y - done.y);
            }
        }
        return consumed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener listener : _gestureTargets) {
            listener.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling keeps only the scroll's locked axis; with no scroll yet (axis 0) both
        // velocities pass. The first target returning true ends the dispatch.
        final float vx = _scrollAxis == 2 ? 0 : velocityX;
        final float vy = _scrollAxis == 1 ? 0 : velocityY;
        for (OnGestureListener listener : new ArrayList<>(_gestureTargets)) {
            if (listener.onFling(e1, e2, vx, vy)) {
                return true;
            }
        }
        return false;
    }

    // GestureDetector.OnDoubleTapListener

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // View targets are asked first, and the first true wins.
        for (GestureDetector.OnDoubleTapListener listener : new ArrayList<>(_doubleTapTargets)) {
            if (listener.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        // Only a tap no view took toggles the HUD.
        if (!_tapConsumed && _externalListener instanceof GestureDetector.OnDoubleTapListener) {
            return ((GestureDetector.OnDoubleTapListener) _externalListener).onSingleTapConfirmed(e);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double taps and double-tap events never reach the external listener.
        for (GestureDetector.OnDoubleTapListener listener : new ArrayList<>(_doubleTapTargets)) {
            if (listener.onDoubleTap(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : new ArrayList<>(_doubleTapTargets)) {
            if (listener.onDoubleTapEvent(e)) {
                return true;
            }
        }
        return false;
    }

    // ScaleGestureDetector.OnScaleGestureListener

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Cleared first so a pinch no target accepts sends onScale and onScaleEnd nowhere.
        _activeScaleTarget = null;
        for (ScaleGestureDetector.OnScaleGestureListener listener : _scaleTargets) {
            // The first accepting target in deepest-first order takes the whole pinch; the rest
            // are not asked.
            if (listener.onScaleBegin(detector)) {
                _activeScaleTarget = listener;
                DpsLog.v(DpsLogCategory.GESTURE, "Scale began on %s", listener);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // False when no target accepted the pinch.
        return _activeScaleTarget != null && _activeScaleTarget.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_activeScaleTarget != null) {
            _activeScaleTarget.onScaleEnd(detector);
            // Cleared at the end so the next pinch must be accepted again in onScaleBegin.
            _activeScaleTarget = null;
        }
    }
}

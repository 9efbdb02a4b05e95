package com.gt.gtint.free.collectionview.gesture;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles gestures that can manifest on a collection view.
 */
public interface OnGestureListener {
    /**
     * Produced by {@link #canScroll(Vector2D)}, this describes a scroll
     * attempt: the delta that was requested and the part of it that was
     * consumed.
     */
    public static class ScrollDescriptor {
        /**
         * The delta which was requested.
         */
        public Vector2D delta;

        /**
         * The part of the delta which was consumed.
         */
        public Vector2D consumed;

        /**
         * Both vectors start at zero, so a fresh descriptor reports nothing requested and nothing
         * consumed.
         */
        public ScrollDescriptor() {
            delta = new Vector2D(0, 0);
            consumed = new Vector2D(0, 0);
        }
    }

    /**
     * A Point that is also Parcelable, so scroll deltas can travel through a Parcel.
     */
    public static class Vector2D extends Point implements Parcelable {
        public static final Parcelable.Creator<Vector2D> CREATOR
                = new Parcelable.Creator<Vector2D>() {
            public Vector2D createFromParcel(Parcel in) {
                // Starts at zero and takes its fields from the parcel, relying on Point's own
                // readFromParcel.
                Vector2D v = new Vector2D(0, 0);
                v.readFromParcel(in);
                return v;
            }

            public Vector2D[] newArray(int size) {
                return new Vector2D[size];
            }
        };

        public Vector2D(int x, int y) {
            super(x, y);
        }

        /**
         * Copies the coordinates, so later changes to p do not affect this vector.
         */
        public Vector2D(Vector2D p) {
            super(p.x, p.y);
        }
    }

    /**
     * Notified when a tap occurs with the down {@link MotionEvent} that
     * triggered it.
     *
     * @param ev The down motion event that started it.
     * @return If returned true, consumes. Otherwise, passes along to other
     * gesture listeners.
     */
    public boolean onDown(MotionEvent ev);

    /**
     * The user has performed an up {@link MotionEvent}.
     */
    public boolean onUp(MotionEvent ev);

    /**
     * Notified when a long press occurs with the initial on down
     * {@link MotionEvent} that started it.
     *
     * @param ev The initial on down motion event that started the longpress.
     */
    public void onLongPress(MotionEvent ev);

    /**
     * The user has cancelled the current action without releasing.
     */
    public void onCancel();

    /**
     * @see GestureDetector.OnGestureListener#onShowPress(MotionEvent)
     */
    public void onShowPress(MotionEvent ev);

    /**
     * @param ev
     * @return Whether or not the event was consumed.
     */
    public boolean onSingleTapUp(MotionEvent ev);

    /**
     * @see GestureDetector.OnGestureListener#onFling(MotionEvent, MotionEvent,
     * float, float)
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY);

    /**
     * @see GestureDetector.OnGestureListener#onScroll(MotionEvent, MotionEvent,
     * float, float)
     */
    public ScrollDescriptor canScroll(Vector2D scrollDelta);

    /**
     * Called when a new scroll has been generated.
     *
     * @param scroll        The scroll delta to do.
     * @param resultScroll  What the global scroll aim is.
     * @param consumedDelta The descriptor of the scroll attempt.
     * @return The vector consumed.
     */
    public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll,
                             ScrollDescriptor consumedDelta);

    /**
     * @param currentDelta The scroll delta. This isn't actually accomplished.
     * @return The scroll delta that is allowed.
     */
    public Vector2D allowScroll(Vector2D currentDelta);

    /**
     * No-op base that returns false or null from every callback, so subclasses override only what
     * they need.
     */
    public static class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener,
            OnGestureListener {
        @Override
        public boolean onUp(MotionEvent ev) {
            return false;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDelta) {
            // Null means no descriptor, not a zero delta; callers must check for it.
            return null;
        }

        @Override
        public Vector2D allowScroll(Vector2D scroll) {
            // Allows the whole requested delta unchanged, returning the same instance, not a copy.
            return scroll;
        }

        @Override
        public Vector2D doScroll(Vector2D scroll, Vector2D resultScroll, ScrollDescriptor descriptor) {
            // Null means nothing was reported as consumed.
            return null;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            // Returning false leaves the down event to other gesture listeners.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent ev) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent ev) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent ev) {
            return false;
        }
    }
}

package com.gt.gtint.free.collectionview.gesture;

/**
 * Supplies an {@link OnGestureListener}.
 */
public interface HasOnGestureListener {
    /**
     * Returns this package's OnGestureListener, not the platform GestureDetector one.
     */
    public OnGestureListener getOnGestureListener();
}

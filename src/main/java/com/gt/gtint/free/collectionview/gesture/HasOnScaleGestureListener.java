/*
 * Interface for objects that supply a scale (pinch) gesture listener to a gesture detector.
 */
package com.gt.gtint.free.collectionview.gesture;

import android.view.ScaleGestureDetector;

/**
 * Supplies an {@link android.view.ScaleGestureDetector.OnScaleGestureListener}.
 */
public interface HasOnScaleGestureListener {
    public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener();
}

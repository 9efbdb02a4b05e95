/*
 * Hands the central DpsGestureListener to the platform ScaleGestureDetector, so pinch begin, scale
 * and end reach its scale targets.
 */
package com.gt.gtint.free.collectionview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Scale detector that reports pinches to the central gesture listener.
 */
public class DpsScaleGestureDetector extends ScaleGestureDetector {

    public DpsScaleGestureDetector(Context context, DpsGestureListener listener) {
        super(context, listener);
    }
}

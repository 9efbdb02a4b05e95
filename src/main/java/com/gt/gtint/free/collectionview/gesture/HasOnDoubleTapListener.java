/*
 * Interface for objects that hand out a double-tap listener for gesture dispatch.
 */
package com.gt.gtint.free.collectionview.gesture;

import android.view.GestureDetector;

/**
 * Supplies a {@link GestureDetector.OnDoubleTapListener}.
 */
public interface HasOnDoubleTapListener {
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}

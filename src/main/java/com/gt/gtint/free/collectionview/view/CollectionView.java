/*
 * A frame layout that stores one gesture listener for the gesture dispatcher to fetch; it does no
 * touch handling of its own.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;

/**
 * Root of a collection fragment. It holds the entity views side by side (each offset by its left
 * margin) and is scrolled horizontally by the collection view controller to page between them.
 */
public class CollectionView extends FrameLayout implements HasOnGestureListener {

    /**
     * Null until set, and getOnGestureListener returns it as it is.
     */
    private OnGestureListener _gestureListener = null;

    public CollectionView(Context context) {
        super(context);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener the central gesture dispatcher uses for horizontal paging.
     */
    public void setOnGestureListener(OnGestureListener gestureListener) {
        // Replaces any previous listener; null clears it.
        _gestureListener = gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}

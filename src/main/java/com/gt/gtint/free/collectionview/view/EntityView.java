package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The page of one collection element; content, splash screen, paywall and update pill are stacked in it.
 */
public class EntityView extends FrameLayout {

    public EntityView(Context context) {
        super(context);
    }

    public EntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A frame layout that holds one element's stacked layers and converts its children's layout params
 * to frame params before measuring.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

    /** Content controllers size their views with plain ViewGroup params after adding them; take them as frame params. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Checked on every measure pass, but only params that FrameLayout rejects are
            // replaced; generateLayoutParams keeps their width and height.
            if (!checkLayoutParams(child.getLayoutParams())) {
                child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

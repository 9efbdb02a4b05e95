/*
 * A support-library SearchView that turns down some focus requests; every other request goes to
 * the normal SearchView focus handling.
 */
package com.gt.gtint.free.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.SearchView;
import android.view.View;

public class DpsSearchView extends SearchView {

    public DpsSearchView(final Context context) {
        super(context);
    }


    /**
     * A refused request returns false without calling super, so focus stays where it was.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Ignore downward focus requests that carry no source rectangle
        return !(View.FOCUS_DOWN == direction && null == previouslyFocusedRect)
                && super.requestFocus(direction, previouslyFocusedRect);
    }
}

package com.gt.gtint.free.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance is shared across the object graph.
 */
@Singleton
public class ViewUtils
{
    @Inject
    public ViewUtils() {}

    /** Delegates to {@link ViewCompat#isAttachedToWindow(View)}.
     *
     * @param view the View to query
     * @return true if the view is attached to a window */
    public boolean isAttachedToWindow(View view)
    {
        // Kept as an instance method so callers can substitute it in tests.
        return ViewCompat.isAttachedToWindow(view);
    }

    /** Calls ViewGroup#addView(View).
     *
     * @param parent ViewGroup
     * @param view the View to add */
    public void addView(ViewGroup parent, View view)
    {
        parent.addView(view);
    }
}

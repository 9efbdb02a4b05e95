/*
 * Creates OverScroller instances for a given Context behind an injectable singleton. Each call to
 * createOverScroller returns a new scroller, and nothing is cached or shared between callers.
 */
package com.gt.gtint.free.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for Scrollers
 */
@Singleton
public class ScrollerFactory
{
    @Inject
    public ScrollerFactory()
    {
    }

    public OverScroller createOverScroller(Context context)
    {
        return new OverScroller(context);
    }
}

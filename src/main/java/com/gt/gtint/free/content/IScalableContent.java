/*
 * Content that accepts x and y scale factors and a scaled viewport inside parent bounds.
 */
package com.gt.gtint.free.content;

import android.graphics.Rect;

public  interface IScalableContent {
    void setScalingFactor(float xScale, float yScale, Rect parentBounds, boolean interactive);
    void setViewportWhenScaled(Rect parentBounds, boolean interactive);
}

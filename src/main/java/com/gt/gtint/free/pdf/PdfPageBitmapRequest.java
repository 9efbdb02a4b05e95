/*
 * Plain mutable bundle of the parameters for one page render: file and page, zoom levels, source,
 * viewport and draw rectangles, sizes, overlay flag, scaling and justification.
 */
package com.gt.gtint.free.pdf;

import android.graphics.Rect;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.HorizontalJustification;
import com.gt.gtint.free.articlemodel.ScalingBehavior;
import com.gt.gtint.free.articlemodel.VerticalJustification;

public class PdfPageBitmapRequest {
    public String filePath = null;
    /**
     * Defaults are page -1, both zooms 1.0, no rectangles or sizes, and top-left justification, so
     * callers set only what they need.
     */
    public int pageNum = -1;
    public double zoomLevel = 1.0;
    public double anchorZoomLevel = 1.0;
    public Rect srcRect = null;
    public Dimension declaredSize = null;
    public Dimension windowSize = null;
    public Rect viewportRect = null;
    public Rect drawRect = null;
    public boolean isOverlay = false;
    public ScalingBehavior scalingBehavior = null;
    public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
    public VerticalJustification verticalJustification = VerticalJustification.TOP;
}

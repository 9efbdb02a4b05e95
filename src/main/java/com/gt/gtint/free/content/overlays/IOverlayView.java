/*
 * Adds to IContent access to the overlay's data model and the dynamic content context it belongs
 * to.
 */
package com.gt.gtint.free.content.overlays;

import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.IContent;

/**
 * A view showing one overlay of an article page.
 */
public interface IOverlayView extends IContent {
    Overlay getData();

    DynamicContentContext getContentContext();
}

/*
 * Makes a CrossfadeView usable as an overlay view for one image overlay. The background, content
 * and viewport layers and the fade duration are passed unchanged to CrossfadeView; this subclass
 * only keeps the overlay data and its content context for the IOverlayView getters.
 */
package com.gt.gtint.free.content.overlays;

import android.app.Activity;

import com.gt.gtint.free.articlemodel.ImageOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.CrossfadeView;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.signal.SignalFactory;

/**
 * An image overlay shown as thumbnail, full image and PDF zoom viewport, fading from the thumbnail
 * to the image.
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
    private final DynamicContentContext _contentContext;
    private final ImageOverlay _overlay;

    public CrossfadeOverlayView(Activity activity, LoadPriority.ContentType contentType, ImageOverlayView background, IOverlayView content, ImageOverlayView viewport,
                                SignalFactory signalFactory, DynamicContentContext contentContext, ImageOverlay overlay, int fadeDuration) {
        // The content layer may be any IOverlayView, while the background and viewport layers must
        // be ImageOverlayView instances.
        super(activity, contentType, background, content, viewport, signalFactory, fadeDuration);
        _contentContext = contentContext;
        _overlay = overlay;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public DynamicContentContext getContentContext() {
        return _contentContext;
    }
}

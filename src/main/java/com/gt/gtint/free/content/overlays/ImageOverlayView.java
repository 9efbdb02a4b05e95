/*
 * Adapts AssetView to an image overlay. The asset, renderer, content type and screen scale go
 * straight to AssetView, together with an asset-to-article scale derived from the overlay bounds.
 * The overlay and its content context are kept for the IOverlayView getters.
 */
package com.gt.gtint.free.content.overlays;

import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.ImageOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.AbstractRenderer;
import com.gt.gtint.free.content.AssetView;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.signal.SignalFactory;

/**
 * Shows one layer (thumbnail, image or PDF viewport) of an image overlay, stretched over the
 * overlay's bounds.
 */
public class ImageOverlayView extends AssetView implements IOverlayView {
    private final ImageOverlay _overlay;
    private final DynamicContentContext _contentContext;

    /**
     * @param scalingFactor the anchor scale (screen pixels per article unit)
     * @param isRaster      false when the asset is a PDF page (its renderer then decides the kind)
     */
    public ImageOverlayView(CollectionContext context, DynamicContentContext contentContext, ImageOverlay overlay, Asset asset, AbstractRenderer renderer,
                            LoadPriority.ContentType contentType, float scalingFactor, SignalFactory signalFactory, boolean isRaster) {
        super(context, asset, renderer, contentType, scalingFactor, getAssetToArticleScale(overlay, asset), signalFactory);
        _overlay = overlay;
        _contentContext = contentContext;
    }

    /**
     * Article units per asset unit: the overlay bounds over the asset's declared width.
     */
    private static float getAssetToArticleScale(Overlay overlay, Asset asset) {
        // Falls back to 1 when the bounds or the size are missing or either width is not positive,
        // which also rules out a division by zero.
        if (overlay.bounds != null && asset != null && asset.size != null && asset.size.width > 0 && overlay.bounds.width() > 0) {
            // Example: bounds 300 wide over an asset declared 600 wide gives 0.5 article units per
            // asset unit; only widths are compared, and one factor serves both axes.
            return overlay.bounds.width() / (float) asset.size.width;
        }
        return 1;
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

/*
 * Builds tile views from a tile's content asset. Raster content gets a foreground view plus an
 * optional thumbnail background. PDF content gets a background, a foreground and a viewport view,
 * each scaled by a factor taken from article or tile widths. HTML URIs become an HtmlAssetView.
 * Every view shares the injected SignalFactory, and its renderer comes from the injected
 * RendererFactory, so both fields must be injected before any method is called.
 */
package com.gt.gtint.free.content;

import android.graphics.Rect;
import android.net.Uri;

import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.articlemodel.RasterAsset;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.LoadPriority.ContentType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Tile;
import com.gt.gtint.free.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {

    @Inject RendererFactory _rendererFactory;
    @Inject SignalFactory   _signalFactory;

    @Inject
    public ContentFactory() {
    }

    /**
     * Uses no crop region, so a PDF tile's background can only come from the raster thumbnail.
     */
    public CrossfadeView contentForTile(CollectionContext collectionContext, Article article, Tile tile, float anchorScale) {
        return contentForTile(collectionContext, article, tile, 0, null, anchorScale);
    }

    public CrossfadeView contentForTile(CollectionContext collectionContext, Article article, Tile tile, int pageNumber, Rect adjustedBounds, float anchorScale) {
        CrossfadeView result = null;
        // A null tile returns null. So does content that is neither a RasterAsset nor a PdfAsset.
        if (tile != null) {
            // A thumbnail of any other asset type is dropped, so that tile gets no background
            // layer.
            RasterAsset browseThumbnailAsset = tile.browseThumbnail instanceof RasterAsset ? (RasterAsset)tile.browseThumbnail : null;
            if (tile.content instanceof RasterAsset) {
                result = contentForRasterAsset(collectionContext, (RasterAsset)tile.content, browseThumbnailAsset, anchorScale);
            } else if (tile.content instanceof PdfAsset) {
                result = contentForPdfAsset(collectionContext, article, tile, browseThumbnailAsset, adjustedBounds, anchorScale);
            }
        }
        return result;
    }

    private CrossfadeView contentForRasterAsset(CollectionContext collectionContext, RasterAsset foregroundAsset, RasterAsset backgroundAsset, float anchorScale) {
        AssetView backgroundView = backgroundAsset == null ? null : new AssetView(collectionContext, backgroundAsset, _rendererFactory.rendererForAsset(backgroundAsset), ContentType.TILE_BACKGROUND, anchorScale, 1, _signalFactory);
        AssetView foregroundView = new AssetView(collectionContext, foregroundAsset, _rendererFactory.rendererForAsset(foregroundAsset), ContentType.TILE_FOREGROUND, anchorScale, 1, _signalFactory);
        // Raster tiles have no viewport layer, and backgroundView may be null when the tile has no
        // raster thumbnail.
        return new CrossfadeView(collectionContext.getActivity(), ContentType.TILE_BACKGROUND, backgroundView, foregroundView, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(CollectionContext collectionContext, Article article, Tile tile, RasterAsset backgroundAsset, Rect regionToCrop, float anchorScale) {
        PdfAsset pdfAsset = (PdfAsset)tile.content;

        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Generating pdf tile view: %s -- %s -- %s", pdfAsset.uri, backgroundAsset != null ? backgroundAsset.uri : null, regionToCrop);

        AssetView backgroundView;

        Dimension articleDimensions = article.getDimensions();
        // The float cast avoids integer division. Fit-to-screen uses the tile's on-screen width:
        // bounds 512 wide over dimensions 1024 gives 0.5. Otherwise it uses the article width: 768
        // over 1024 gives 0.75.
        float scalingFactorAdjuster;
        if (article.isFitToScreen()) {
            scalingFactorAdjuster = tile.bounds.width() / (float)tile.dimensions.width;
        } else {
            scalingFactorAdjuster = articleDimensions.width / (float)tile.dimensions.width;
        }

        // Never allow a scaling factor of 0
        if (scalingFactorAdjuster == 0) {
            scalingFactorAdjuster = 1;
            DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Scaling factor adjuster was calculated to be 0 for %s", pdfAsset.uri);
        }

        // A crop region takes precedence over the thumbnail. The background then renders the
        // cropped PDF itself at one eighth of the scale, for example 0.5 / 8 = 0.0625.
        if (regionToCrop != null) {
            backgroundView = new AssetView(collectionContext, pdfAsset, _rendererFactory.rendererForPdfAsset(pdfAsset, false, regionToCrop), ContentType.TILE_BACKGROUND, anchorScale, scalingFactorAdjuster / 8, _signalFactory);
        } else if (backgroundAsset != null) {
            backgroundView = new AssetView(collectionContext, backgroundAsset, _rendererFactory.rendererForAsset(backgroundAsset), ContentType.TILE_BACKGROUND, anchorScale, scalingFactorAdjuster, _signalFactory);
        } else {
            backgroundView = null;
        }

        AssetView foregroundView;
        // The cast in the else branch needs rendererForPdfAsset to return a PdfAssetRenderer. Any
        // other renderer type throws ClassCastException.
        if(article.isFitToScreen()) {
            foregroundView = new AssetView(collectionContext, pdfAsset, _rendererFactory.rendererForPdfAsset(pdfAsset, false, regionToCrop), ContentType.TILE_FOREGROUND, anchorScale, scalingFactorAdjuster, _signalFactory);
        } else {
            foregroundView = new PdfAssetView(collectionContext, pdfAsset, (PdfAssetRenderer) _rendererFactory.rendererForPdfAsset(pdfAsset, false, regionToCrop), ContentType.TILE_FOREGROUND, anchorScale, scalingFactorAdjuster, _signalFactory);
        }
        // The viewport layer is always built for PDF tiles. It asks for the renderer with the flag
        // set to true, unlike the two layers above.
        AssetView viewportView = new AssetView(collectionContext, pdfAsset, _rendererFactory.rendererForPdfAsset(pdfAsset, true, regionToCrop), ContentType.TILE_VIEWPORT, anchorScale, scalingFactorAdjuster, _signalFactory);
        return new CrossfadeView(collectionContext.getActivity(), ContentType.TILE_BACKGROUND, backgroundView, foregroundView, viewportView, _signalFactory, -1);
    }

    /**
     * getAndResetNamedAnchor consumes the pending anchor, so only the first view built after it
     * was set receives it. dynamicContentContext must be non-null.
     */
    public HtmlAssetView getContentForHtmlUri(CollectionContext collectionContext, DynamicContentContext dynamicContentContext, Uri htmlUri,
                                              boolean migrationMode) {
        DpsLog.v(DpsLogCategory.HTML, "getContentForHtmlUri");
        return new HtmlAssetView(collectionContext, dynamicContentContext, htmlUri, ContentType.TILE_FOREGROUND,
                dynamicContentContext.getDynamicContent().getAndResetNamedAnchor(),
                _signalFactory, migrationMode);
    }
}

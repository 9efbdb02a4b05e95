/*
 * Chooses and builds the renderer for an asset. Every renderer it makes shares one PDF scheduler
 * and one raster scheduler, both running on a single BackgroundExecutor. The schedulers are built
 * in the constructor, while PdfManager, BitmapFactory, ThreadUtils and FileUtils arrive by field
 * injection afterwards. The factory methods and logResourceInformation therefore work only once
 * injection has finished.
 */
package com.gt.gtint.free.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.articlemodel.RasterAsset;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.pdf.PdfLibrary;
import com.gt.gtint.free.pdf.PdfManager;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.PrioritizedTaskScheduler;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {
    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _pdfScheduler; // only one background thread for PDF files
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _rasterScheduler;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        // Both schedulers use the same executor and the same argument 1; keeping them as separate
        // objects queues PDF and raster work apart.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(_executor, 1);
    }
    
    public AbstractRenderer rendererForAsset(Asset a) {
        AbstractRenderer renderer;
        if (a instanceof PdfAsset) {
            renderer = new PdfAssetRenderer((PdfAsset) a, _pdfScheduler, _pdfManager, false, null, _threadUtils, _bitmapFactory, _fileUtils);
            // PDF renderers receive the asset's declared size; raster renderers do not.
            renderer.setContentDeclaredSize(a.size);
        } else if (a instanceof RasterAsset) {
            renderer = new RasterAssetRenderer((RasterAsset) a, _rasterScheduler, _bitmapFactory);
        } else {
            // A null asset fails both instanceof tests and throws NullPointerException here from
            // getClass.
            throw new IllegalArgumentException("Invalid asset type: " + a.getClass().getName());
        }
        
        return renderer;
    }

    public AbstractRenderer rendererForPdfAsset(PdfAsset a, boolean renderSubPage, Rect subPageRegion) {
        // Unlike rendererForAsset, which always renders the full page with a null region, this
        // lets the caller choose sub-page rendering and the region.
        AbstractRenderer renderer = new PdfAssetRenderer(a, _pdfScheduler, _pdfManager, renderSubPage, subPageRegion, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(a.size);
        return renderer;
    }

    @Inject PdfManager _pdfManager;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;

    public void logResourceInformation() {
        // Delegates to the PDF library held by the injected PdfManager, so it needs injection to
        // have finished.
        PdfLibrary pdfLibrary = _pdfManager.getPdfLibrary();
        pdfLibrary.logResourceInformation();
    }
}

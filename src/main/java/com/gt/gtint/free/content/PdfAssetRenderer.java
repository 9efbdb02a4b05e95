/*
 * Renders one page of a PDF asset, or a region of it, into a ref-counted PDF bitmap at the current
 * render scale, and reads the page's hyperlinks into the asset on first use. render() checks the
 * declared size, works out the source rectangle in scaled page pixels, opens the document through
 * the PdfManager's library, tries a synchronous render and, for libraries other than MuPDF, falls
 * back to an asynchronous render that waits on the document's advise sink. The document is
 * released on every path once rendering ends. In sub-page mode the drawn rectangle is the viewport
 * clipped to the region, so nothing is drawn until a viewport is set.
 */
package com.gt.gtint.free.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.mupdf.LinkInfo;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.image.RefCountedPdfBitmap;
import com.gt.gtint.free.pdf.MuPdfDocument;
import com.gt.gtint.free.pdf.PdfDocument;
import com.gt.gtint.free.pdf.PdfLibrary;
import com.gt.gtint.free.pdf.PdfManager;
import com.gt.gtint.free.pdf.PdfPageBitmapRequest;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.concurrent.PrioritizedTaskScheduler;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Renders the page of a PDF asset (or a sub-page region of it) into a {@link RefCountedPdfBitmap},
 * and fills the asset's hyperlinks from the page.
 */
public class PdfAssetRenderer extends AbstractRenderer {
    /**
     * Upper bound for the wait in renderAsync; when it runs out the pending request is cancelled
     * and render returns null.
     */
    private static final long ASYNC_RENDER_TIMEOUT_SECONDS = 30;

    private final PdfAsset _asset;
    private final PdfManager _pdfManager;
    private final boolean _renderSubPage;
    private final Rect _subPageRegion;
    private final BitmapFactory _bitmapFactory;
    private final FileUtils _fileUtils;

    /**
     * @param renderSubPage true for the zoom viewport layer, which renders only the visible region
     *                      set through {@link #setRenderScale}
     * @param subPageRegion the part of the page (in page units) this view shows, or null for all
     */
    public PdfAssetRenderer(PdfAsset asset, PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler, PdfManager pdfManager, boolean renderSubPage, Rect subPageRegion,
                            ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils) {
        super(scheduler);
        _asset = asset;
        _pdfManager = pdfManager;
        _renderSubPage = renderSubPage;
        // The region is copied so later changes to the caller's Rect do not move what this
        // renderer draws.
        _subPageRegion = subPageRegion == null ? null : new Rect(subPageRegion);
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        // Starts the declared size at the asset's size; getDeclaredSize falls back to asset.size
        // whenever this field is null.
        _contentDeclaredSize = asset.size;
    }

    /**
     * The page region this renderer draws, in page units; the whole page when none was given.
     */
    public Rect getSubPageRegion() {
        if (_subPageRegion != null) {
            // A copy is returned so callers cannot change the stored region.
            return new Rect(_subPageRegion);
        }
        Dimension size = getDeclaredSize();
        return size == null ? new Rect() : new Rect(0, 0, size.width, size.height);
    }

    @Override
    public RefCountedBitmap render() {
        Dimension declaredSize = getDeclaredSize();
        // A zero, negative or missing size gives nothing to scale, so no render is attempted.
        if (declaredSize == null || declaredSize.width <= 0 || declaredSize.height <= 0) {
            DpsLog.e(DpsLogCategory.RENDERER, "PdfAssetRenderer: no declared size for %s", _asset.uri);
            return null;
        }
        // Null or empty when sub-page mode has no viewport or the viewport misses the region;
        // there is then nothing to draw.
        Rect srcRect = getSourceRect(declaredSize);
        if (srcRect == null || srcRect.isEmpty()) {
            return null;
        }

        String path = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        PdfLibrary pdfLibrary = _pdfManager.getPdfLibrary();
        PdfDocument document = pdfLibrary.newPdfDocument(path);
        if (document == null) {
            DpsLog.e(DpsLogCategory.RENDERER, "PdfAssetRenderer: cannot open %s", path);
            return null;
        }

        RefCountedPdfBitmap result = null;
        try {
            // Links are read only while hyperLinks is still null; a null answer is stored as an
            // empty array so the lookup is not repeated, while a RuntimeException leaves it null
            // and the next render tries again.
            if (_asset.hyperLinks == null) {
                try {
                    LinkInfo[] links = document.getPageLinks(_asset.pageIndex);
                    _asset.hyperLinks = links != null ? links : new LinkInfo[0];
                } catch (RuntimeException e) {
                    DpsLog.w(DpsLogCategory.PDF_HYPER_LINK, "PdfAssetRenderer: no links for %s", path);
                }
            }

            PdfPageBitmapRequest request = new PdfPageBitmapRequest();
            request.filePath = path;
            request.pageNum = _asset.pageIndex;
            // The request uses the render scale both as the zoom and as its anchor.
            request.zoomLevel = _renderScale;
            request.anchorZoomLevel = _renderScale;
            request.declaredSize = declaredSize;
            request.srcRect = srcRect;
            // The target starts at the origin with the source's size, so the bitmap holds only the
            // source rectangle; a source of (100,200)-(500,600) gives a 400 by 400 bitmap.
            request.drawRect = new Rect(0, 0, srcRect.width(), srcRect.height());

            // A null bitmap means the library did not render synchronously; only non-MuPDF
            // documents then get the asynchronous path, so MuPDF failures return null.
            RefCountedBitmap bitmap = document.getPageBitmapSync(request);
            if (bitmap != null) {
                result = toPdfBitmap(bitmap);
            } else if (!(document instanceof MuPdfDocument)) {
                // Only the MuPDF library renders synchronously.
                result = renderAsync(document, request);
            }
        } catch (UnsupportedOperationException e) {
            DpsLog.w(DpsLogCategory.RENDERER, "PdfAssetRenderer: render of %s refused: %s", path, e.getMessage());
        } finally {
            // Runs on success, on a refused render and on any other exception, so the document is
            // never left open.
            pdfLibrary.releasePdfDocument(document);
        }
        return result;
    }

    private RefCountedPdfBitmap toPdfBitmap(RefCountedBitmap bitmap) {
        // Already the right type, so the same reference is passed on; otherwise the pixels are
        // copied and the original reference released, leaving the caller with exactly one
        // reference to own.
        if (bitmap instanceof RefCountedPdfBitmap) {
            return (RefCountedPdfBitmap) bitmap;
        }
        RefCountedPdfBitmap copy = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(bitmap.getBitmap());
        bitmap.release();
        return copy;
    }

    /**
     * Libraries without synchronous rendering answer through the document's advise sink.
     */
    private RefCountedPdfBitmap renderAsync(PdfDocument document, PdfPageBitmapRequest request) {
        // The latch lets the calling thread block until the sink answers once; the AtomicReference
        // carries the bitmap back from the callback thread.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<RefCountedPdfBitmap> result = new AtomicReference<RefCountedPdfBitmap>();
        final int pageNum = request.pageNum;
        IPdfDocumentAdviseSink sink = new IPdfDocumentAdviseSink() {
            @Override
            public void onPageBitmapReady(int completionStatus, int page, Bitmap bitmap, Rect region) {
                // Any callback counts the latch down, so one for another page or with a negative
                // status ends the wait with no bitmap.
                if (page == pageNum && bitmap != null && completionStatus >= 0) {
                    result.set(_bitmapFactory.copyAndCreateRefCountedPdfBitmap(bitmap));
                }
                latch.countDown();
            }
        };
        // The sink is attached before the request so an early callback cannot be missed, and
        // detached in the finally so it never outlives this call.
        document.attachSink(sink);
        try {
            document.getPageBitmapAsync(request);
            if (!latch.await(ASYNC_RENDER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                document.cancelGetPageBitmap();
            }
        } catch (InterruptedException e) {
            document.cancelGetPageBitmap();
            // Cancels the pending render and restores the interrupt flag the await cleared, then
            // returns whatever bitmap, usually none, had arrived.
            Thread.currentThread().interrupt();
        } finally {
            document.detachSink(sink);
        }
        return result.get();
    }

    /**
     * The rectangle to draw, in pixels of the whole page at the render scale.
     */
    private Rect getSourceRect(Dimension declaredSize) {
        // Region (0,0)-(600,800) at scale 1.5 becomes (0,0)-(900,1200) pixels. In sub-page mode
        // the viewport is taken as relative to the region, so it is shifted by the region's pixel
        // origin and clipped to it: region pixels (300,0)-(900,800) and viewport
        // (100,100)-(500,400) give (400,100)-(800,500).
        float scale = _renderScale;
        Rect region = getSubPageRegion();
        Rect regionPixels = new Rect(Math.round(region.left * scale), Math.round(region.top * scale),
                Math.round(region.right * scale), Math.round(region.bottom * scale));
        if (_renderSubPage) {
            Rect viewport = _viewport;
            if (viewport == null) {
                return null;
            }
            Rect visible = new Rect(viewport);
            visible.offset(regionPixels.left, regionPixels.top);
            if (!visible.intersect(regionPixels)) {
                return null;
            }
            return visible;
        }
        return regionPixels;
    }

    private Dimension getDeclaredSize() {
        // The renderer's own declared size wins; the asset's size is the fallback.
        return _contentDeclaredSize != null ? _contentDeclaredSize : _asset.size;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", uri:" + _asset.uri + ", subPage:" + _renderSubPage + ", region:" + _subPageRegion;
    }
}

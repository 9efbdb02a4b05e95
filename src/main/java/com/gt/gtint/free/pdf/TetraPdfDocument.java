/*
 * Renders pages of one PDF through a PageView created for this document, and allows only one
 * asynchronous render at a time. The first render request opens the document with that request;
 * once onOpened marks it open, later requests only fetch bitmaps. Synchronous rendering and page
 * links are not offered here and return null.
 */
package com.gt.gtint.free.pdf;

import com.adobe.mupdf.LinkInfo;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;
import com.gt.gtint.free.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument {

    private final PageView _pageView;

    public TetraPdfDocument(TetraPdfLibrary pdfLib, final String filePath) {
        super(pdfLib, filePath);
        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close() {
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable runnableObj) {
        if (_pdfLibrary == null) {
            throw new IllegalStateException("_pdfLibrary is null");
        }

        ((TetraPdfLibrary) _pdfLibrary).postToWorkerThread(runnableObj);
    }

    @Override
    public LinkInfo[] getPageLinks(int pageNum) {
        // not implemented for TetraPdf
        return null;
    }

    @Override
    public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request) {
        // check if a current render is already pending and if not, set the pending flag
        if (!_renderPending.compareAndSet(false, true)) {
            // A second call made before the pending flag is cleared fails here instead of queuing;
            // cancelGetPageBitmap clears the flag.
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }

        _pdfLibrary.onGetPageBitmap(this);

        if (!_opened) {
            _pageView.openDocument(request);
        } else {
            _pageView.getPageBitmap(request);
        }
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
        // synchronous rendering is not supported for TetraPdf
        return null;
    }

    @Override
    public void cancelGetPageBitmap() {
        // getAndSet clears the flag and reports whether a render was pending, so the PageView is
        // cancelled only when a render is outstanding, and repeat cancels do nothing.
        if (_renderPending.getAndSet(false)) {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(ARDocViewManager docViewManagerExcluded) {
        if (_pdfLibrary != null) {
            ((TetraPdfLibrary) _pdfLibrary).trimCache(docViewManagerExcluded);
        }
    }

    public void onOpened() {
        _opened = true;
    }

    public PageView getPageView() {
        return _pageView;
    }
}

/*
 * Wraps the native reader engine: construction loads its native library and, if that succeeds,
 * sets up the app and a shared viewer. Documents are handed out per file path, reused from a map
 * and reference-counted on each request, while posted work and cache trims go to the viewer.
 */
package com.gt.gtint.free.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary {
    /**
     * Static, so all instances share one viewer; it stays null when native init fails, which turns
     * worker posts and cache trims into no-ops.
     */
    private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context context) {
        super(context);
        _initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
        if (_initialized) {
            ARApp.init(_appContext);
            _arViewer = new ARViewer(_appContext, this);
        } else {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    @Override
    public synchronized PdfDocument newPdfDocument(final String filePath) {
        if ((filePath == null) || (filePath.isEmpty())) {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        PdfDocument pdfDoc;

        if (!_initialized) {
            pdfDoc = null;
        } else {
            ARApp.getBitmapPool().onNewPDFDocument();

            pdfDoc = _pdfDocMap.get(filePath);
            if (pdfDoc == null) {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
                pdfDoc = new TetraPdfDocument(this, filePath);
                _pdfDocMap.put(filePath, pdfDoc);
            }

            // Each call adds a reference, even when the document was reused: two calls for the
            // same path return one object holding two references.
            pdfDoc.AddRef();
        }

        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable runnableObj) {
        if (_arViewer != null) {
            _arViewer.postToWorkerThread(runnableObj);
        }
    }

    public synchronized void trimCache(ARDocViewManager docViewManagerExcluded) {
        if (_arViewer != null) {
            _arViewer.trimCache(docViewManagerExcluded);
        }
    }
}

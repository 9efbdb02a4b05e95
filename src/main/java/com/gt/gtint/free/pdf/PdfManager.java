/*
 * Holds the app-wide PDF services: it chooses which PDF library backs rendering and owns a task
 * scheduler built over the background executor. As a singleton, one instance is shared, and each
 * library is created lazily through its own holder class.
 */
package com.gt.gtint.free.pdf;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.utils.PdfUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager {
    @Inject BackgroundExecutor _backgroundExecutor;


    PrioritizedTaskScheduler<Integer, ListenableFutureTask<Boolean>> _taskScheduler;

    @Inject
    public PdfManager() {
        _taskScheduler = new PrioritizedTaskScheduler<>(_backgroundExecutor, 1);
    }

    /**
     * The flag is read on every call, but a holder class initializes its library only when first
     * touched, so a library is constructed only if it is chosen.
     */
    public PdfLibrary getPdfLibrary() {
        return (PdfUtils.enableMuPDF) ?
                MuPdfLibraryHolder.muPdfLibraryInstance :
                TetraPdfLibraryHolder.tetraPdfLibraryInstance;
    }

    private static class TetraPdfLibraryHolder {
        public final static TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
    }

    private static class MuPdfLibraryHolder {
        public final static MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
    }
}

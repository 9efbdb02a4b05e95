package com.gt.gtint.free.operation.purge;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class DynamicContentPurgeOperation extends AbstractPurgeOperation {

    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------


    /**
     * The dynamic content model to be deleted.
     */
    private final DynamicContent _dynamicContent;
    private long _bytesPurged = 0L;


    /**
     * Utility object used to delete complex directory hierarchies.
     */
    @Inject
    FileUtils _fileUtils;


    // ------------------------------------------------------------------------
    // PUBLIC CONSTRUCTORS
    // ------------------------------------------------------------------------


    /**
     * Constructs a new DynamicContentPurgeOperation.
     *
     * @param dynamicContent  The dynamic content to be purged.
     */
    public DynamicContentPurgeOperation(DynamicContent dynamicContent) {

        super(true); // This operation modifies the state of the dynamic content model!
        _dynamicContent = dynamicContent;
    }


    // ------------------------------------------------------------------------
    // ABSTRACT OPERATION OVERRIDES
    // ------------------------------------------------------------------------


    @Override
    public void doWork() throws Throwable {

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());

        // Check for interruption before each new operation because they can take a long time.
        checkForInterruption();

        // Update the state of the dynamic content in the model to indicate that purge is in progress.
        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.PURGE_IN_PROGRESS);
        // Persisted before the try block deletes anything, so the stored state stops showing a
        // full download before any file is removed.
        _dynamicContent.persist();

        // Any Exception from the deletes or from the interruption check below lands in the catch,
        // which marks the content DOWNLOAD_INITIATED. The finally block persists whichever state
        // was set.
        try {
            // Delete the temporary folder.
            File tempRoot = _dynamicContent.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // Plain assignment starts the total from the temp folder. If that folder is
                // absent, the total keeps its earlier value, which is 0 on a first run.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            checkForInterruption();

            // Delete the file store folder.
            File destRoot = _dynamicContent.getRoot();
            if (destRoot != null && destRoot.exists()) {
                // Adds the store folder's bytes to the temp folder's. For example, 2,000 + 50,000
                // gives 52,000.
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            // Update the state of the dynamic content in the model to indicate that nothing was downloaded.
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.NOTHING);

        } catch (Exception ex) {

            // Before leaving this method, in case of failure or subsequent cancellation, ensure that
            // the dynamic content model reflects the true state of the file store, and does not interrupt
            // subsequent cache purge efforts.
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.DOWNLOAD_INITIATED);

        } finally {

            // Persist changes made to the completion state of the dynamic content to the DB.
            _dynamicContent.persist();
        }

        // Also reached after a caught Exception, because the catch does not rethrow.
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
    }


    /**
     * Only adds a log line naming the runtime class and id; cancellation itself is left to
     * Operation.
     */
    @Override
    public boolean cancel() {

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of %s: %s", _dynamicContent.getClass().getSimpleName(), _dynamicContent.getId());
        return super.cancel();
    }

    @Override
    Purgeable getPurgeable() {
        return _dynamicContent;
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    /**
     * Labels the worker thread with the content id.
     */
    @Override
    public String getThreadDescription() {

        return _dynamicContent.getId();
    }


}

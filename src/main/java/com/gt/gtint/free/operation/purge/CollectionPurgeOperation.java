package com.gt.gtint.free.operation.purge;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.utils.FileUtils;

import java.io.File;

import javax.inject.Inject;

public class CollectionPurgeOperation extends AbstractPurgeOperation {

    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------


    /**
     * The collection to be deleted (its downloaded files and downloads-in-progress).
     */
    private final FilteredCollection _collection;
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
     * Constructs a new CollectionPurgeOperation.
     *
     * @param collection The collection from which to delete downloads and downloads-in-progress.
     */
    public CollectionPurgeOperation(FilteredCollection collection) {

        super(true); // This operation modifies the state of the collection model!
        _collection = collection;
    }


    // ------------------------------------------------------------------------
    // ABSTRACT OPERATION OVERRIDES
    // ------------------------------------------------------------------------


    @Override
    public void doWork() throws Throwable {

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Beginning purge of collection %s", _collection.getId());

        // Check for interruption before each new operation because they can take a long time.
        checkForInterruption();

        // Update the state of the collection in the model to indicate that purge is in progress.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.PURGE_IN_PROGRESS);
        // Persisted before the try block deletes anything, so the stored state stops showing a
        // full download before any file is removed.
        _collection.persist();

        // Any Exception from the deletes or from the interruption check below lands in the catch,
        // which marks the collection DOWNLOAD_INITIATED. The finally block persists whichever
        // state was set.
        try {
            // Delete the temporary folder.
            File tempRoot = _collection.getTempRoot();
            if (tempRoot != null && tempRoot.exists()) {
                // Plain assignment starts the total from the temp folder. If that folder is
                // absent, the total keeps its earlier value, which is 0 on a first run.
                _bytesPurged = _fileUtils.recursiveDelete(tempRoot, null);
            }

            checkForInterruption();

            // Delete the file store folder.
            File destRoot = _collection.getRoot();
            if (destRoot != null && destRoot.exists()) {
                // Adds the store folder's bytes to the temp folder's. For example, 2,000 + 50,000
                // gives 52,000.
                _bytesPurged += _fileUtils.recursiveDelete(destRoot, null);
            }

            // Update the state of the collection in the model to indicate that nothing was downloaded.
            _collection.setDownloaded(_key, FilteredCollection.DownloadPart.NOTHING);

        } catch (Exception ex) {

            // Before leaving this method, in case of failure or subsequent cancellation, ensure that
            // the collection model reflects the true state of the file store, and does not interrupt
            // subsequent cache purge efforts.
            _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);

        } finally {

            // Persist changes made to the completion state of the collection to the DB.
            _collection.persist();
        }

        // Also reached after a caught Exception, because the catch does not rethrow.
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Completed purge of collection %s", _collection.getId());
    }


    /**
     * Only adds a log line; cancellation itself is left to Operation.
     */
    @Override
    public boolean cancel() {

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Canceling purge of collection %s", _collection.getId());
        return super.cancel();
    }

    @Override
    Purgeable getPurgeable() {
        return _collection;
    }

    @Override
    long getBytesPurged() {
        return _bytesPurged;
    }

    /**
     * Labels the worker thread with the collection id.
     */
    @Override
    public String getThreadDescription() {

        return _collection.getId();
    }
}

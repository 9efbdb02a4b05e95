/*
 * Prepares a collection's browse page for offline use by gathering its images. These are the
 * background image, when the layout uses one, and a thumbnail for every element not hidden from
 * the browse page, sized by the element's distilled card template when one exists. An image
 * already in the Glide disk cache is copied straight into the collection root; every other image
 * becomes a DownloadRequest. startDownloads later starts one download per request. doWork must
 * fill the request list before it hands control to the base FileListDownloadOperation. The
 * collection is marked DOWNLOAD_INITIATED at the start and BROWSE_PAGE on success.
 */
package com.gt.gtint.free.operation.pinning;

import android.util.SparseArray;

import com.bumptech.glide.signature.EmptySignature;
import com.google.common.io.Files;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.glide.DpsDiskLruCacheWrapper;
import com.gt.gtint.free.glide.DpsGlideUrl;
import com.gt.gtint.free.glide.DpsOriginalKey;
import com.gt.gtint.free.glide.DpsSafeKeyGenerator;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.CardMatrix;
import com.gt.gtint.free.model.CardTemplate;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DistilledCardTemplate;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.Layout;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.LayoutCardTemplate;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionBrowsePageOperation extends FileListDownloadOperation {

    /**
     * A single deferred download, holding the source URL, the collection's temp and final roots,
     * and the target file name.
     */
    private final class DownloadRequest {
        public String url;
        public File tempRoot;
        public File destRoot;
        public String fileName;
    }

    @Inject
    PurgeManager _purgeManager;
    @Inject
    DpsSafeKeyGenerator _safeKeyGenerator;
    /**
     * Static, so directory creation is serialised across every instance that might create the same
     * parent folders at once.
     */
    private static final Object DIRECTORY_LOCK_FINAL = new Object();
    /**
     * Filled only by doWork and read by startDownloads. It is not synchronised, so the two must
     * not overlap.
     */
    private final ArrayList<DownloadRequest> _downloadRequests = new ArrayList<>();

    private final FilteredCollection _collection;
    private final String _collectionId;
    private final DeviceUtils _deviceUtils;

    public PinCollectionBrowsePageOperation(FilteredCollection collection, DownloadTaskProgressListener progressListener,
                                            DpsDownloadManager downloadManager, BackgroundExecutor executor, ThreadUtils threadUtils, SettingsService settingsService, DeviceUtils deviceUtils) throws IOException {
        super(true, collection.getTempRoot(), collection.getRoot(), progressListener, downloadManager, threadUtils, executor, settingsService);
        _collection = collection;
        _collectionId = collection.getId();
        _deviceUtils = deviceUtils;
    }

    @Override
    protected Purgeable getPurgeable() {
        return _collection;
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Initializing download for browse page: %s", _collectionId);
        for (DownloadRequest aDownloadRequest : _downloadRequests) {
            DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: initiate download %s", aDownloadRequest.url);
            // Each request becomes its own download, using the roots and the file name computed in
            // doWork.
            prepareAndStartDownload(aDownloadRequest.url, aDownloadRequest.tempRoot, aDownloadRequest.destRoot, aDownloadRequest.fileName, null, null, true);
        }
    }

    @Override
    protected boolean shouldDownload(String source) {
        // No source is ever filtered out by this check; everything queued in doWork is downloaded.
        return true;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Beginning download for browse page: %s", _collectionId);
        // The purge blocker and the persisted DOWNLOAD_INITIATED flag are set before any image
        // work, so the collection is protected and marked as in progress even if a later step
        // fails.
        _purgeManager.registerPurgeBlocker(_collection, _collection, true);
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.DOWNLOAD_INITIATED);
        _collection.persist();

        Layout layout = _collection.getLayout();
        // Both conditions are required; a missing background href skips the background even when
        // the layout asks for one.
        if (layout.useBackgroundImage() && _collection.getBackgroundHref() != null) {
            String url = _settingsService.createDeliveryUrl(_collection.getId(), _collection.getBackgroundHref());
            DpsGlideUrl dpsGlideUrl = new DpsGlideUrl(_collection, url, null);
            // The same key drives the cache lookup and the file name. A copied cached image and a
            // freshly downloaded one therefore land under the same name in the collection root.
            DpsOriginalKey cacheKey = new DpsOriginalKey(dpsGlideUrl.getCacheKey(), EmptySignature.obtain());
            String fileName = _safeKeyGenerator.getSafeKey(cacheKey);
            if (!getImageFromGlide(cacheKey, fileName)) {
                final DownloadRequest aNewRequest = new DownloadRequest();
                aNewRequest.url = url;
                aNewRequest.tempRoot = _collection.getTempRoot();
                aNewRequest.destRoot = _collection.getRoot();
                aNewRequest.fileName = fileName;
                _downloadRequests.add(aNewRequest);
            }
        }

        // Templates are keyed by index. A null value marks a template with no distilled variant
        // for this matrix and screen size, and such elements fall back to the default thumbnail
        // href.
        SparseArray<DistilledCardTemplate> distilledTemplates = new SparseArray<>();
        CardMatrix cardMatrix = _collection.getMatrix();
        for (LayoutCardTemplate cardTemplate : _collection.getLayout().getCardTemplates()) {
            CardTemplate t = cardTemplate.getCardTemplate();
            if (t.hasDistilled(cardMatrix, _deviceUtils.getUsableScreenDimensions())) {
                distilledTemplates.put(t.getIndex(), t.getDistilled(cardMatrix, _deviceUtils.getUsableScreenDimensions()));
            } else {
                distilledTemplates.put(t.getIndex(), null);
            }
        }

        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (CollectionElement collectionElement : collectionElements) {
                checkForInterruption();

                ContentElement contentElement = collectionElement.getContentElement();
                String url;
                if (contentElement instanceof Article) {
                    // Only Articles can be hidden from the browse page; any other content element
                    // always gets a thumbnail.
                    if (((Article) contentElement).hideFromBrowsePage()) {
                        continue;
                    }
                }

                // SparseArray.get also returns null for an index that was never stored, so an
                // unknown template index also takes the default href.
                if (distilledTemplates.get(collectionElement.getCardTemplate().getIndex()) != null) {
                    // The sized href is built from the distilled image's width and height plus the
                    // device's image size percent.
                    url = _settingsService.createDeliveryUrl(contentElement.getId(),
                            contentElement.getDynamicThumbnailHref().getHrefForSize(distilledTemplates.get(collectionElement.getCardTemplate().getIndex()).image.width,
                                    distilledTemplates.get(collectionElement.getCardTemplate().getIndex()).image.height,
                                    _deviceUtils.getImageSizePercent()));
                } else {
                    url = _settingsService.createDeliveryUrl(contentElement.getId(), contentElement.getDynamicThumbnailHref().getDefaultHref());
                }
                DpsGlideUrl dpsGlideUrl = new DpsGlideUrl(contentElement, url, null);
                DpsOriginalKey cacheKey = new DpsOriginalKey(dpsGlideUrl.getCacheKey(), EmptySignature.obtain());
                String fileName = _safeKeyGenerator.getSafeKey(cacheKey);
                // This uses the same cache-or-download rule as the background image, with the key
                // built from the element's own URL.
                if (!getImageFromGlide(cacheKey, fileName)) {
                    final DownloadRequest aNewRequest = new DownloadRequest();
                    aNewRequest.url = url;
                    aNewRequest.tempRoot = _collection.getTempRoot();
                    aNewRequest.destRoot = _collection.getRoot();
                    aNewRequest.fileName = fileName;
                    _downloadRequests.add(aNewRequest);
                }
            }
        }

        // Runs only once every request has been collected, so the base class sees the complete
        // list.
        super.doWork();
    }

    @Override
    public boolean cancel() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Cancelling download for browse page: %s", _collectionId);
        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Pausing download for browse page: %s", _collectionId);
        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Resuming download for browse page: %s", _collectionId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Successful download for browse page: %s", _collectionId);
        // A persist failure is only logged, so BROWSE_PAGE can remain set in memory without being
        // saved.
        _collection.setDownloaded(_key, FilteredCollection.DownloadPart.BROWSE_PAGE);
        try {
            _collection.persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PINNING, e, "Failed to persist Collection changes");
        }
    }

    @Override
    protected void onOperationFailure() {
        DpsLog.w(DpsLogCategory.BROWSE_PAGE_DOWNLOAD, "Failed download for browse page: %s", _collectionId);
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        // Returns null for every call, whatever the pending downloads are.
        return null;
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }

    // Copies the image from the Glide disk cache into the collection root, if it is cached there.
    private boolean getImageFromGlide(DpsOriginalKey cacheKey, String fileName) {
        // Returns true only when a cached file was found and copied. A missing cache wrapper, a
        // cache miss or any exception, including a failed copy, yields false, and the caller then
        // queues a download instead.
        boolean status = false;
        try {
            File cacheFile = null;
            if (DpsDiskLruCacheWrapper.get() != null) {
                cacheFile = DpsDiskLruCacheWrapper.get().get(cacheKey);
            }
            if (cacheFile != null) {
                File destFile = new File(_collection.getRoot(), fileName);
                synchronized (DIRECTORY_LOCK_FINAL) {
                    // Only the creation of the destination's parent folders is done under the
                    // shared lock; the copy itself runs outside it.
                    destFile.getParentFile().mkdirs();
                }
                Files.copy(cacheFile, destFile);
                status = true;
                DpsLog.v(DpsLogCategory.PINNING, "PinCollectionBrowsePageOperation: retrieved from Glide %s", cacheKey);
            }
        } catch (Exception ignored) {
        }
        return status;
    }
}

/*
 * Builds the four ordered steps that prepare a piece of dynamic content's shared resources: fetch
 * the manifest JSON, parse it, download any shared resources not yet installed, and record the
 * resources on the content. Sideloaded content skips every step, and a prefetch skips the last
 * two. The download step's check walks the parsed manifest, picks a version of each resource,
 * registers it with the purge manager so it is kept, and fills the two lists that the download
 * operation and getSharedResources read. triggerCompletion releases those purge blockers after the
 * superclass completion, even if that throws.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationList extends OperationList {

    @Inject
    OperationFactory _operationFactory;
    @Inject
    PurgeManager _purgeManager;
    @Inject
    SharedResourceUtils _sharedResourceUtils;
    @Inject
    NetworkUtils _networkUtils;

    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
    private final DynamicContent _dynamicContent;
    private final CollectionElement _collectionElement;

    /**
     * Every resource chosen by the download step's check, installed or not; it also serves as the
     * lock for both lists and is read back when purge blockers are released.
     */
    private final List<SharedResource> _sharedResources = new ArrayList<>();
    /**
     * The subset of _sharedResources that is not installed yet, handed as-is to the download
     * bucket operation.
     */
    private final List<SharedResource> _sharedResourcesToDownload = new ArrayList<>();

    /**
     * When true, the download and set-resources steps are skipped, so only the manifest is fetched
     * and parsed.
     */
    private final boolean _isPrefetch;

    public SharedResourcesDownloadOperationList(DynamicContent dynamicContent, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener progressListener, boolean isPrefetch) {

        super();
        _collectionElement = collectionElement;
        _dynamicContent = dynamicContent;
        _progressListener = progressListener;
        _isPrefetch = isPrefetch;

    }

    @Override
    protected OperationListItem[] getItems() {

        // Skipped once the SHARED_RESOURCE_OBJECTS part is marked downloaded; the request is made
        // against the collection element's collection.
        OperationListItem manifestJsonDownload = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                return !_dynamicContent.isSideloaded() && !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation = _operationFactory.createManifestJsonDownloadOperation(_dynamicContent, _collectionElement.getCollection());
                operation.start();
                return operation;
            }

        };

        // Reparses when there is no parsed manifest or its shared-resource count differs from the
        // content's; e.g. a manifest map of 3 entries against 2 resources on the content forces a
        // parse, and equal counts still parse if the utility says an update should be tried.
        OperationListItem manifestJsonParse = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                boolean needsToPerform;

                if (_dynamicContent.isSideloaded()) {
                    needsToPerform = false;
                } else {
                    needsToPerform = (_dynamicContent.getManifestJson() == null ||
                            _dynamicContent.getManifestJson().sharedResourcesMap.size() !=
                                    _dynamicContent.getSharedResources().size());

                    if (!needsToPerform) {
                        needsToPerform = _sharedResourceUtils.shouldTrySharedResourceUpdate(_dynamicContent);
                    }
                }

                return needsToPerform;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {

                Operation<OperationProgress> operation = _dynamicContent.getOrCreateManifestJsonParseOperation();
                // Unlike the other steps, the operation comes from the content itself and is
                // resumed instead of started.
                operation.resume();

                return operation;
            }

        };

        OperationListItem sharedResourceDownloads = new OperationListItem() {

            // Not a pure check: it selects a version of each manifest resource, blocks it from
            // purging under this list's ownership and fills both lists, returning true only if
            // something must be downloaded.
            @Override
            public boolean needsToPerformOperation() {

                if (_dynamicContent.isSideloaded() || _isPrefetch) {
                    return false;
                }

                // Connectivity is read once, so every resource in the loop is judged against the
                // same state.
                boolean hasInternetConnection = _networkUtils.isOnline();

                // Evaluate shared resources
                synchronized (_sharedResources) {
                    // Expects the manifest to be parsed by this point, since getManifestJson() is
                    // dereferenced with no null check.
                    for (DynamicContentSharedResource container : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {

                        // Evaluate the latest version of the shared resource to see if it's installed
                        UnversionedReference<SharedResource> reference = container.getSharedResource();

                        SharedResource currentSharedResource = reference.getCurrent();
                        SharedResource sharedResourceToUse = reference.getLatest();
                        // A resource whose latest version is not known yet has nothing to block or install.
                        if (sharedResourceToUse == null) {
                            continue;
                        }

                        // If there's no Internet connection and the latest version of the resource is not yet installed,
                        // see if the current version of the resource is installed (if not, we'll need to download it)
                        if (!hasInternetConnection && !sharedResourceToUse.isInstalled() && currentSharedResource.isInstalled()){
                            // Example: offline, latest not installed, current installed, so the
                            // current version is kept and nothing is queued; when online the
                            // latest is chosen and queued if it is missing.
                            sharedResourceToUse = currentSharedResource;
                        }
                        // Register the shared resource to prevent it from being purged
                        _purgeManager.registerPurgeBlocker(sharedResourceToUse, SharedResourcesDownloadOperationList.this, false);

                        if (!sharedResourceToUse.isInstalled()) {
                            _sharedResourcesToDownload.add(sharedResourceToUse);
                        }

                        // Installed resources are still blocked and listed here; only missing ones
                        // go to the download queue above.
                        _sharedResources.add(sharedResourceToUse);
                    }
                    if (!_sharedResourcesToDownload.isEmpty()) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Operation.DoubleStartException {

                // Passes the live _sharedResourcesToDownload list built by the check above, not a
                // copy.
                Operation<OperationProgress> operation =
                        _operationFactory.createSharedResourcesDownloadOperationBucket(_collectionElement.getCollection(), _dynamicContent, _sharedResourcesToDownload, _progressListener);
                operation.start();
                return operation;

            }

        };

        OperationListItem setSharedResources = new OperationListItem() {

            @Override
            public boolean needsToPerformOperation() {
                // Like the manifest download, this stops once SHARED_RESOURCE_OBJECTS is marked
                // downloaded.
                return !_dynamicContent.isSideloaded() && !_isPrefetch && !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception {
                Operation<OperationProgress> operation =
                        _operationFactory.createSetSharedResourcesOperation(_dynamicContent);
                operation.start();
                return operation;

            }

        };

        // Array order matters: the download check reads the parsed manifest, so it sits after the
        // fetch and parse steps.
        return new OperationListItem[]{manifestJsonDownload, manifestJsonParse, sharedResourceDownloads, setSharedResources};

    }

    /**
     * Returns the list of required shared resources for this content.
     */
    public List<SharedResource> getSharedResources() {
        // Returns the same list instance rather than a copy; the lock is held only while the
        // reference is read.
        synchronized (_sharedResources) {
            return _sharedResources;
        }
    }

    @Override
    protected void triggerCompletion() throws OperationException {

        try {
            // The finally block runs even when the superclass completion throws, so blockers
            // registered by the download check are released either way.
            super.triggerCompletion();
        } finally {

            // Unregister the shared resources that we previously registered - whether the (re)download succeeded or not
            synchronized (_sharedResources) {
                for (SharedResource sharedResource : _sharedResources) {
                    // Unregisters with the same owner object that was used at registration.
                    _purgeManager.unregisterPurgeBlocker(sharedResource, SharedResourcesDownloadOperationList.this, false, false);
                }
            }

        }

    }

    @Override
    public String getThreadDescription() {
        // The content id is used as the description of the thread running this list.
        return _dynamicContent.getId();
    }

}

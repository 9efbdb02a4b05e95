/*
 * Groups the download of several shared resources for one dynamic content into bucket items, one
 * per resource, which OperationBucket drives. Each item reports that work is needed only while its
 * resource is not installed. When submitted, it asks the injected factory for that resource's
 * download operation list, starts it and returns it. The bucket supplies no initial progress, and
 * its success and failure hooks do nothing.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.FileListDownloadProgress;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharedResourcesDownloadOperationBucket extends OperationBucket {

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final List<SharedResource> _sharedResources;

    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    @Inject
    OperationFactory _operationFactory;

    public SharedResourcesDownloadOperationBucket(Collection collection, DynamicContent dynamicContent, List<SharedResource> sharedResources, FileListDownloadOperation.DownloadTaskProgressListener progressListener) {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResources = sharedResources;

        _progressListener = progressListener;
    }

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }

    @Override
    protected void onOperationSuccess() {

    }

    @Override
    protected void onOperationFailure() {

    }

    @Override
    protected OperationBucketItem[] getItems() {
        List<OperationBucketItem> operationBucketItemList = new ArrayList<OperationBucketItem>();

        // Builds one item per resource, in list order; an empty list yields an empty array.
        for(final SharedResource sharedResource : _sharedResources) {
            operationBucketItemList.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Installed resources report no work, so no operation is created for them.
                    return !sharedResource.isInstalled();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception {
                    // The listener passed to the bucket's constructor is the one handed to the
                    // factory, together with the collection and dynamic content.
                    Operation op = _operationFactory.createSharedResourceDownloadOperationList(_collection, _dynamicContent, sharedResource, _progressListener);
                    // The operation is started before it is returned, so the caller gets work that
                    // is already running.
                    op.start();

                    return op;
                }
            });
        }

        // Copies the items into an array of the same size, keeping their order.
        OperationBucketItem[] items = new OperationBucketItem[operationBucketItemList.size()];

        for(int i = 0; i < items.length; i++) {
            items[i] = operationBucketItemList.get(i);
        }

        return items;
    }

    @Override
    public String getThreadDescription() {
        // The bucket's thread is labelled with the dynamic content id, not with any single
        // resource id.
        return _dynamicContent.getId();
    }
}

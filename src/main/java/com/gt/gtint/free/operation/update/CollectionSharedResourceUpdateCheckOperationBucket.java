/*
 * Turns the shared resources of one collection into bucket items, one per resource, for the
 * OperationBucket base to drive. Each item reports whether a check is needed. When submitted, it
 * requests the per-resource update check from the operation manager and starts it. The success and
 * failure hooks do nothing, and no initial progress is supplied.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.FileListDownloadProgress;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationTaskType;
import com.gt.gtint.free.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * CollectionSharedResourceUpdateCheckOperationBucket is different from other implementations of
 * OperationBucket, it's used to create a bucket of operations, but it does not do any of the progress
 * tracking the other operation buckets do.
 */
public class CollectionSharedResourceUpdateCheckOperationBucket extends OperationBucket{

    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperationBucket(Collection collection,
                                                              OperationFactory operationFactory,
                                                              SharedResourceUtils sharedResourceUtils) {
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }


    /**
     * The shared resource set is read when the items are requested, not at construction; an empty
     * set yields an empty array.
     */
    @Override
    protected OperationBucketItem[] getItems() {
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(_collection);

        List<OperationBucketItem> items = new ArrayList<>();

        // The reference is final so that each anonymous item captures its own resource.
        for (final UnversionedReference<SharedResource> reference : sharedResources) {
            items.add(new OperationBucketItem() {
                @Override
                public boolean needsToPerformOperation() {
                    // Returns false when an auto update is already pending for the resource, which
                    // matches the skip in CollectionSharedResourceUpdateCheckOperation.
                    return !reference.shouldTryAutoUpdate();
                }

                @Override
                public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
                    // Unlike the collection-level operation, this passes true as the last argument
                    // and keeps the returned operation so it can be resumed and handed back.
                    Operation op = _operationManager.requestOperation(
                            OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                            reference,
                            new SharedResourceUpdateCheckOperationCreator(reference, _operationFactory),
                            true);
                    // The manager may return null; resume is only called on a real operation, and
                    // the null is still returned to the caller.
                    if (op != null){
                        op.resume();
                    }
                    return op;
                }
            });
        }

        return items.toArray(new OperationBucketItem[items.size()]);
    }

    @Override
    protected void onOperationSuccess() {

    }

    @Override
    protected void onOperationFailure() {

    }

    /**
     * Returning null leaves the bucket with no starting progress value.
     */
    @Override
    protected FileListDownloadProgress getInitialDownloadProgress() {
        return null;
    }
}

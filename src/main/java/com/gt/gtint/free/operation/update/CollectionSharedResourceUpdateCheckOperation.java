/*
 * Walks the shared resources of one collection and queues a separate update check for each one
 * that is not already flagged for auto update. The set comes from SharedResourceUtils. Each
 * request goes to the inherited operation manager, keyed by SHARED_RESOURCE_UPDATE_CHECK and the
 * resource reference, and carries a SharedResourceUpdateCheckOperationCreator rather than a built
 * operation.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationTaskType;
import com.gt.gtint.free.utils.SharedResourceUtils;

import java.util.Set;

public class CollectionSharedResourceUpdateCheckOperation extends Operation {

    private final Collection _collection;
    private final OperationFactory _operationFactory;
    private final SharedResourceUtils _sharedResourceUtils;

    public CollectionSharedResourceUpdateCheckOperation(Collection collection,
                                                        OperationFactory operationFactory,
                                                        SharedResourceUtils sharedResourceUtils) {
        super(false);
        _collection = collection;
        _operationFactory = operationFactory;
        _sharedResourceUtils = sharedResourceUtils;
    }

    @Override
    protected void doWork() throws Throwable {
        // The set is fetched on every run of doWork, so resources added to the collection after
        // construction are still covered; an empty set logs a count of 0 and queues nothing.
        Set<UnversionedReference<SharedResource>> sharedResources = _sharedResourceUtils.getSharedResourcesInCollection(_collection);

        DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Checking for shared resource updates. Found %d shared resources in collection %s", sharedResources.size(), _collection.getId());

        for (UnversionedReference<SharedResource> reference : sharedResources) {
            if (reference.shouldTryAutoUpdate()) {
                // An update is already pending, so no check is needed
                DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs update. Skipping update check. %s", reference.getEntityId());
            } else {
                // The creator defers construction, so the per-resource operation is only built if
                // the manager calls create() on it.
                _operationManager.requestOperation(
                        OperationTaskType.SHARED_RESOURCE_UPDATE_CHECK,
                        reference,
                        new SharedResourceUpdateCheckOperationCreator(reference, _operationFactory),
                        false);
            }
        }
    }

    @Override
    public String getThreadDescription() {
        // Returns the collection id, the same value logged in doWork, so this thread's log lines
        // can be matched to that entry.
        return _collection.getId();
    }
}

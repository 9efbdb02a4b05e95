/*
 * Runs an update check for a filtered collection, replacing the generic check in
 * EntityUpdateCheckOperation. It skips search collections and fetches the latest
 * CollectionDescriptor with the inherited getLatestVersion. It then attaches content visibility,
 * either copied from the previous filtered data while still valid or fetched fresh through
 * CollectionDependencyHelper. Dependencies are processed only for descriptors the entity factory
 * lacks. Finally, the latest entity is created and persisted, and the shared reference records it,
 * marks its update completed and keeps the visibility expiry.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.ContentVisibilityResponse;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.FilteredCollectionData;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation {
    /**
     * Filled by CollectionUpdateCheckOperation$$InjectAdapter.injectMembers rather than the
     * constructor, so it is null until injection has run.
     */
    @Inject
    CollectionDependencyHelper _helper;

    private UnversionedReference<FilteredCollection> _collection;
    private boolean _isTopLevelCollection;
    private boolean _forceVisibilityCheck;

    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection,
                                          boolean isTopLevelCollection,
                                          boolean forceVisibilityCheck) {
        super(collection);
        _collection = collection;
        _isTopLevelCollection = isTopLevelCollection;
        _forceVisibilityCheck = forceVisibilityCheck;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Search collections are not checked for updates
        if (!_collection.getCurrent().isSearch()) {

            DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_collection.getCurrent()));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(_collection.getCurrent()));

            // Get the latest descriptor from EDS
            CollectionDescriptor desc = (CollectionDescriptor)getLatestVersion();

            DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_collection.getCurrent()));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(_collection.getCurrent()));

            // Throwing here fails the operation before setUpdateCompleted, so the reference is not
            // marked as updated.
            if (desc == null) {
                throw new Throwable("Get latest version did not produce a new descriptor.");
            }

            // Reuse the previous visibility unless forced, changed, expired, or an update is requested.
            if (!_forceVisibilityCheck && _collection.getLatest().getEdsCollection().isSame(desc)
                    && _collection.getVisibilityExpireTimestamp() > System.currentTimeMillis()
                    && !_collection.shouldForceAutoUpdate()
                    && !_collection.shouldTryAutoUpdate()){
                FilteredCollectionData previousData = _collection.getLatest().getFilteredCollectionData();
                // Without previous filtered data nothing is copied, and the descriptor keeps
                // whatever visibility response it already had.
                if (previousData != null){
                    desc.contentVisibilityResponse = new ContentVisibilityResponse();
                    desc.contentVisibilityResponse.contentVisibilityMap = previousData.getVisibilityMap();
                    desc.contentVisibilityResponse.hash = previousData.getVisibilityHash();
                }
            } else {
                desc.contentVisibilityResponse = _helper.checkRestrictedContentVisibility(desc);
                if(desc.contentVisibilityResponse != null) {
                    // Expiry is the response timestamp plus its duration, for example 1000 +
                    // 600000 = 601000; a null response leaves the old expiry in place.
                    _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
                }
            }

            // Only process dependencies for a collection the entity factory doesn't have yet
            if (!_entityFactory.hasFilteredCollection(desc)) {
                // Skipped when the factory already has this filtered collection, so dependency
                // work runs only for descriptors it does not yet know.
                processDependencies(desc);
            }

            FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
            latestEntity.persist();

            // Latest is set before setUpdateCompleted and persist, so the stored reference holds
            // the new entity together with the completion state and any new expiry.
            _collection.setLatest(latestEntity);
            _collection.setUpdateCompleted();
            _collection.persist();

            DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_collection.getCurrent()));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(_collection.getCurrent()));
        }
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The last argument is true when no visibility map is available, for example when previous
        // data was missing or the helper returned null.
        _helper.updateDependencies((CollectionDescriptor) newDesc, _isTopLevelCollection,
                cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }

    /**
     * Returns the operation thread description that will be written into the debug log.
     * @return Operation thread description.
     */
    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }
}

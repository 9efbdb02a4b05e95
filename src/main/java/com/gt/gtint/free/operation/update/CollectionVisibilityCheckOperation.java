/*
 * Refreshes only the content visibility of a filtered collection, without downloading a new EDS
 * descriptor. It builds a descriptor from the current entity's id and self href and asks
 * EntitlementService for visibility of the entity's restricted content metadata. It then records
 * the new expiry and stores the resulting entity as the reference's latest; unlike
 * CollectionUpdateCheckOperation, it never calls setUpdateCompleted.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.CollectionDescriptor;

import javax.inject.Inject;

/**
 * Collection Visibility Check Operation
 */
public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation
{
    /**
     * Set by CollectionVisibilityCheckOperation$$InjectAdapter after construction.
     */
    @Inject
    EntitlementService _entitlementService;

    private UnversionedReference<FilteredCollection> _collection;

    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection)
    {
        super(collection);

        _collection = collection;
    }

    @Override
    protected void doWork() throws Throwable
    {
        FilteredCollection currentEntity = _collection.getCurrent();

        CollectionDescriptor desc = new CollectionDescriptor();
        desc.entityId = currentEntity.getEntityId();
        desc.selfHref = currentEntity.getEdsCollection().getSelfHref();
        desc.isSideloaded = false;
        desc.contentVisibilityResponse = _entitlementService.getContentVisibility(_collection.getCurrent().getRestrictedContentMetadataMap());
        if(desc.contentVisibilityResponse != null) {
            // Expiry is the timestamp plus the duration; a null response keeps the previous
            // expiry.
            _collection.setVisibilityExpireTimestamp(desc.contentVisibilityResponse.timestamp + desc.contentVisibilityResponse.duration);
        }

        FilteredCollection latestEntity = _entityFactory.getOrCreateFilteredCollection(desc);
        latestEntity.persist();

        _collection.setLatest(latestEntity);

        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }
}

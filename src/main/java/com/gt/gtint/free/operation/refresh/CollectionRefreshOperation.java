/*
 * Refreshes a Collection through the inherited EntityRefreshOperation request-and-update flow. It
 * overrides only the dependency step, passing the fetched descriptor to the injected helper before
 * the base class merges it into the model.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

public class CollectionRefreshOperation extends EntityRefreshOperation
{
    private final Collection _collection;

    @Inject CollectionDependencyHelper _helper;

    public CollectionRefreshOperation(Collection collection)
    {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        // Assumes a collection refresh always parses into a CollectionDescriptor; any other
        // descriptor fails here with ClassCastException.
        final CollectionDescriptor cd = (CollectionDescriptor) newDesc;

        // The last argument is true when no visibility map came back, whether
        // contentVisibilityResponse itself or its map is null; the middle flag is always false
        // here.
        _helper.updateDependencies((CollectionDescriptor) newDesc, false, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }
}

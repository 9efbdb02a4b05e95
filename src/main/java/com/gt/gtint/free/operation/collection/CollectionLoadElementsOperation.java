/*
 * Loads a collection's elements up to a given target and then persists the collection, as one
 * operation.
 */
package com.gt.gtint.free.operation.collection;

import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.operation.Operation;

public class CollectionLoadElementsOperation extends Operation<Void>
{
    private final Collection _collection;
    private final LoadAtTarget _loadAtTarget;

    public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget)
    {
        super(true);
        _collection = collection;
        _loadAtTarget = loadAtTarget;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Loading must finish before persist so the saved state includes the new elements; if
        // loading throws, nothing is persisted.
        _collection.loadAtSync(_loadAtTarget);
        _collection.persist();
    }
}

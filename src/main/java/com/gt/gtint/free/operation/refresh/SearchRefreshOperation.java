/*
 * Refreshes a search-result collection. It runs the parent collection dependency handling first,
 * then rejects results with no items by recording analytics and throwing. A result that has items
 * is marked as a search and tagged with the collection's keyword before the base class applies it.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.analytics.SearchEvents;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.operation.exceptions.ModelObjectException;

public class SearchRefreshOperation extends CollectionRefreshOperation
{

    /**
     * A separate reference is kept because the parent's _collection field is private.
     */
    private final Collection _collection;
    private SearchEvents _searchEvents;
    private CollectionEvents _collectionEvents;

    public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents)
    {
        super(collection);
        _collection = collection;
        _searchEvents = searchEvents;
        _collectionEvents = collectionEvents;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        // The helper update runs even for empty results, before the emptiness check.
        super.processDependencies(newDesc);

        final CollectionDescriptor cd = (CollectionDescriptor) newDesc;

        // Zero, or a negative count, is treated as no results: empty-search analytics are tracked,
        // cached collection metrics are cleared, and the thrown exception stops the refresh before
        // the descriptor is applied.
        if (cd.elements.totalNumberOfItems <= 0)
        {
            _searchEvents.trackEmptySearchViewResults();
            _collectionEvents.clearCachedCollectionMetrics();
            throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
        }
        else
        {
            ((CollectionDescriptor) newDesc).isSearch = true;
            ((CollectionDescriptor) newDesc).searchKeyword = _collection.getSearchKeyword();
        }
    }
}

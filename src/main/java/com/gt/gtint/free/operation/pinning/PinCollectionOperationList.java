/*
 * Pins one filtered collection by building an ordered list of steps. First it clears pin flags on
 * prior pinned versions. It then marks this collection in progress, downloads its paged chunks,
 * downloads its elements and marks it pinned. Last, it unpins the prior versions. Each step
 * decides from the collection's PinState whether it runs, so a collection already PINNED skips
 * every step from the in-progress step onward. The prior versions are looked up once and cached,
 * and both the clearing group and the unpinning group use that same list. Failures of the two
 * download steps go to onFailure, which can mark the collection pinned with error.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.collectionview.pinning.PinManager;
import com.gt.gtint.free.collectionview.pinning.PinUtils;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionOperationList extends OperationList
{
    @Inject
    OperationFactory _operationFactory;

    @Inject
    PinUtils _pinUtils;

    @Inject
    PinManager _pinManager;

    @Inject
    DatabaseUtils _databaseUtils;

    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;
    private final boolean _isSilent;

    /**
     * Null until priorPinnedVersions first runs; after that it holds the filtered list for the
     * lifetime of this object.
     */
    private List<FilteredCollection> _priorPinnedVersions;

    public PinCollectionOperationList(CollectionElement collectionElement,
                                      FilteredCollection collection,
                                      boolean isSilent)
    {
        _collectionElement = collectionElement;
        _collection = collection;
        _isSilent = isSilent;
    }

    public Collection getCollection()
    {
        return _collection;
    }

    /**
     * On the first call it fetches the list DatabaseUtils returns for this collection's entity id
     * and id. It then removes, in place, each entry whose pin state is NONE. Later calls return
     * the cached list without filtering again, so a version whose state changes afterwards stays
     * in the list.
     */
    private List<FilteredCollection> priorPinnedVersions()
    {
        if (_priorPinnedVersions == null)
        {
            _priorPinnedVersions = _databaseUtils.getOtherVersionFilteredCollections(_collection.getEntityId(), _collection.getId());
            for (Iterator<FilteredCollection> iterator = _priorPinnedVersions.iterator(); iterator.hasNext(); )
            {
                FilteredCollection collection = iterator.next();
                if (collection.isPinStateSet(FilteredCollection.PinState.NONE))
                {
                    iterator.remove();
                }
            }
        }

        return _priorPinnedVersions;
    }

    /**
     * Builds one item per prior version; each item always runs and resumes that version's
     * clear-pin-flags operation. Its empty onFailure means a failure here never reaches this
     * list's onFailure.
     */
    private List<OperationListItem> clearPinFlagsOnPriorVersions()
    {
        List<OperationListItem> ops = new ArrayList<OperationListItem>();

        for (final FilteredCollection priorVersion : priorPinnedVersions())
        {
            ops.add(new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    return true;
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception
                {
                    Operation op = priorVersion.getOrCreateClearPinFlagsOperation();
                    op.resume();
                    return op;
                }

                @Override
                public void onFailure(Operation op) throws Exception
                {
                }
            });
        }

        return ops;
    }

    /**
     * Unlike the clearing items, each item here checks the version's pin state when it is asked
     * and skips versions that are already NONE. The unpin operation comes straight from
     * PinManager, without a start or resume call here.
     */
    private List<OperationListItem> unpinPriorVersions()
    {
        List<OperationListItem> ops = new ArrayList<OperationListItem>();

        for (final FilteredCollection priorVersion : priorPinnedVersions())
        {
            ops.add(new OperationListItem()
            {
                @Override
                public boolean needsToPerformOperation()
                {
                    return !priorVersion.isPinStateSet(FilteredCollection.PinState.NONE);
                }

                @Override
                public Operation<OperationProgress> submitOperation() throws Exception
                {
                    return _pinManager.unpinCollection(priorVersion);
                }

                @Override
                public void onFailure(Operation op) throws Exception
                {
                }
            });
        }

        return ops;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        // Runs from NONE or PINNED_WITH_ERROR. A collection that an earlier failure left
        // PINNED_WITH_ERROR is therefore moved back into an in-progress state on a later run. The
        // _isSilent flag picks the silent or normal in-progress state.
        OperationListItem setPinInProgress = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.NONE) ||
                       _collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _collection.getOrCreateSetPinInProgressOperation(_isSilent);
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception
            {

            }
        };

        /*
         * Download the paged chunks for the collection.
         */
        OperationListItem downloadCollectionPagedChunks = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // This step, the element download and setPinned all share this gate, so they run
                // only while the collection is in one of the two in-progress states.
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                       _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _collection.getOrCreatePinPagedChunksOperation();
                op.resume();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception
            {
                // The qualified call reaches the outer class's onFailure. An unqualified call
                // would resolve to this anonymous class's own onFailure and call itself.
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        OperationListItem downloadCollectionElements = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                       _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                // A fresh bucket is created through the factory and started on each submit, rather
                // than fetched or created on the collection and resumed.
                Operation op = _operationFactory.createCollectionElementsDownloadOperationBucket(_collectionElement,
                                                                                                 _collection);
                op.start();
                return op;
            }

            @Override
            public void onFailure(Operation op) throws Exception
            {
                PinCollectionOperationList.this.onFailure(op);
            }
        };

        OperationListItem setPinned = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) ||
                       _collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT);
            }

            @Override
            public Operation<OperationProgress> submitOperation() throws Exception
            {
                Operation op = _collection.getOrCreateSetPinnedOperation();
                op.resume();
                return op;
            }

            // Empty, so a failure to set the pinned state does not trigger the pinned-with-error
            // handling.
            @Override
            public void onFailure(Operation op) throws Exception
            {

            }
        };

        // The list from clearPinFlagsOnPriorVersions is a new ArrayList, so the main steps and the
        // unpin items are appended to it. For example, with two prior pinned versions the array
        // holds 2 + 4 + 2 = 8 items.
        List<OperationListItem> operationListItems = clearPinFlagsOnPriorVersions();
        operationListItems.add(setPinInProgress);
        operationListItems.add(downloadCollectionPagedChunks);
        operationListItems.add(downloadCollectionElements);
        operationListItems.add(setPinned);
        operationListItems.addAll(unpinPriorVersions());

        return operationListItems.toArray(new OperationListItem[operationListItems.size()]);
    }

    /**
     * Acts only when the failure is a DistributionException that PinUtils reports as not
     * recoverable. Any other throwable, including null, leaves the pin state as it is.
     */
    private void onFailure(Operation op) throws Exception
    {
        Throwable throwable = op.getThrowable();

        if (throwable instanceof DistributionException &&
            !_pinUtils.isRecoverableException((DistributionException) throwable))
        {
            Operation operation = _collection.getOrCreateSetPinnedWithErrorOperation();
            operation.start();
            // Blocks until the pinned-with-error state has been set before this method returns.
            operation.waitForCompletion();
        }
    }

    @Override
    public String getThreadDescription()
    {
        // Names the thread after the collection's name rather than its id.
        return _collection.getName();
    }
}

/*
 * Marks a filtered collection as PINNED_WITH_ERROR and persists the change, skipping the work when
 * that state is already set. PinCollectionOperationList starts it after an unrecoverable
 * distribution failure and waits for it to finish.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

public class SetPinnedWithErrorOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedWithErrorOperation(FilteredCollection collection)
    {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Any other state, including PINNED or an in-progress state, is replaced; the state is
        // only left alone when it already is PINNED_WITH_ERROR.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
        {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED_WITH_ERROR,
                     _collectionId);
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED_WITH_ERROR);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}

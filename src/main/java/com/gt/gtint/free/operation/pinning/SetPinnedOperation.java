/*
 * Marks a filtered collection as PINNED and persists the change, unless it already has that state,
 * in which case the operation does nothing.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

public class SetPinnedOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;

    public SetPinnedOperation(FilteredCollection collection)
    {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The check makes a repeated run harmless: no log entry is written, setPinState is not
        // called and nothing is persisted.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
        {
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", FilteredCollection.PinState.PINNED,
                     _collectionId);
            // Passes this operation's key and the operation itself with the new state. The state
            // change is stored only through the persist call that follows.
            _collection.setPinState(_key, this, FilteredCollection.PinState.PINNED);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}

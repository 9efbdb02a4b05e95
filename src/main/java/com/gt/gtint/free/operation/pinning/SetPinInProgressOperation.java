/*
 * Puts a filtered collection into an in-progress pin state and persists it. The silent variant is
 * used when requested, and a collection already in the PINNED state is left untouched.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

public class SetPinInProgressOperation extends Operation<OperationProgress>
{
    private final FilteredCollection _collection;
    private final String _collectionId;
    private final boolean _isSilent;

    public SetPinInProgressOperation(FilteredCollection collection, boolean isSilent)
    {
        super(true);

        _collection = collection;
        _collectionId = collection.getId();
        _isSilent = isSilent;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Any state other than PINNED is overwritten; for example, PINNED_WITH_ERROR becomes
        // PIN_IN_PROGRESS or PIN_IN_PROGRESS_SILENT.
        if (!_collection.isPinStateSet(FilteredCollection.PinState.PINNED))
        {
            FilteredCollection.PinState state =
                _isSilent ? FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT : FilteredCollection.PinState.PIN_IN_PROGRESS;
            DpsLog.v(DpsLogCategory.PINNING, "Setting flag %s on Collection %s", state, _collectionId);
            // Passes this operation's key and the operation itself along with the new state, then
            // persists the change.
            _collection.setPinState(_key, this, state);
            _collection.persist();
        }
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}

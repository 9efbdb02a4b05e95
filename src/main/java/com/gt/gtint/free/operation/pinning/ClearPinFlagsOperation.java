/*
 * Resets a collection's pin state to NONE and saves the change to storage, as an operation whose
 * thread description is the collection id.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

public class ClearPinFlagsOperation extends Operation<OperationProgress> {

    private final FilteredCollection _collection;
    private final String _collectionId;

    public ClearPinFlagsOperation(FilteredCollection collection) {
        super(true);
        _collection = collection;
        // The id is read once here and reused by the log line and by getThreadDescription.
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable {
        DpsLog.v(DpsLogCategory.PINNING, "Clearing pin state on Collection %s", _collectionId);
        _collection.setPinState(_key, this, FilteredCollection.PinState.NONE);
        // Without this persist the NONE state would live only in memory; a persist failure escapes
        // doWork and fails the operation.
        _collection.persist();
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}

/*
 * Builds a CollectionSharedResourceUpdateCheckOperation for one collection on demand through the
 * OperationFactory, for use with the operation manager's request mechanism.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationCreator;
import com.gt.gtint.free.operation.OperationFactory;

public class CollectionSharedResourceUpdateCheckOperationCreator implements OperationCreator {
    private final Collection _collection;
    private final OperationFactory _operationFactory;

    public CollectionSharedResourceUpdateCheckOperationCreator(Collection collection,
                                                        OperationFactory operationFactory) {
        _collection = collection;
        _operationFactory = operationFactory;
    }

    @Override
    public Operation create() {
        // Delegates to the factory on each call; the creator keeps no reference to what it
        // returns.
        return _operationFactory.createCollectionSharedResourceUpdateCheckOperation(_collection);
    }

    @Override
    public String getStringForLogging() {
        // Logs by collection name, while the created operation's thread description uses the
        // collection id.
        return _collection.getName();
    }
}

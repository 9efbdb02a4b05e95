package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationCreator;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.signal.Signal;

/*
* Creator for dynamic banner download operations, this will create and return an operation for downloading the dynamic banner.
 */
public class DynamicBannerDownloadOperationCreator implements OperationCreator {
    private final Collection _collection;
    private final CollectionElement _collectionElement;
    private final DynamicBanner _banner;
    private final String _bannerName;
    private final Signal.Handler<Operation> _removedHandler;
    private final OperationFactory _operationFactory;

    public DynamicBannerDownloadOperationCreator(final Collection collection, final CollectionElement collectionElement, final DynamicBanner banner, final Signal.Handler<Operation> removedHandler, final OperationFactory operationFactory) {
        _collection = collection;
        _collectionElement = collectionElement;
        _banner = banner;
        // The name is read once at construction, so logging does not touch the banner again.
        _bannerName = banner.getName();
        _removedHandler = removedHandler;
        _operationFactory = operationFactory;
    }


    /**
     * Each call builds a new update-and-download operation list and attaches the removed handler
     * to it, so every created operation reports its removal through that same handler.
     */
    @Override
    public Operation create() {
        // create the update and download operation list for the dynamic banner
        Operation bannerOperation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_collection, _collectionElement, _banner, false);

        // notify the removed handler when the operation is removed
        bannerOperation.getRemovedSignal().add(_removedHandler);

        return bannerOperation;
    }



    @Override
    public String getStringForLogging() {
        return _bannerName;
    }
}

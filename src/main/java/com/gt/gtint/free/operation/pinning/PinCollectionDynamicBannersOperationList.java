/*
 * Turns each dynamic banner in a collection's loaded chunks into a list item that decides whether
 * the banner needs work and, if so, starts an update-and-download operation from the factory.
 * getItems walks every chunk and every element in it. It wraps each DynamicBanner in an anonymous
 * OperationListItem that captures the banner, its collection element and the collection, and it
 * returns these in chunk and element order. The injected fields are read only when an item is
 * checked or submitted, so members injection must be complete before that happens.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PinCollectionDynamicBannersOperationList extends OperationList
{
    @Inject
    OperationFactory _operationFactory;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    private final Collection _collection;

    public PinCollectionDynamicBannersOperationList(Collection collection)
    {
        _collection = collection;
    }

    @Override
    protected OperationListItem[] getItems()
    {
        List<OperationListItem> itemList = new ArrayList<OperationListItem>();

        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks)
        {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            for (final CollectionElement collectionElement : collectionElements)
            {
                ContentElement contentElement = collectionElement.getContentElement();
                // Other content types are skipped, so a collection with no banners yields an empty
                // array.
                if (contentElement instanceof DynamicBanner)
                {
                    final DynamicBanner banner = (DynamicBanner) contentElement;
                    itemList.add(new OperationListItem()
                    {
                        @Override
                        public boolean needsToPerformOperation()
                        {
                            // Work is needed if the banner is not installed or its manifest needs
                            // updating. Otherwise the shared resources are checked. For example,
                            // an installed banner with a current manifest and two shared
                            // resources, one of whose latest versions is not installed, returns
                            // true.
                            if (!banner.isInstalled() || _sharedResourceUtils.shouldUpdateManifestJson(banner))
                            {
                                return true;
                            }

                            // The manifest is read only once the banner is known to be installed
                            // and its manifest is current. The method returns false only when
                            // every listed shared resource's latest version is installed.
                            for (DynamicContentSharedResource dci : banner.getManifestJson().sharedResourcesMap.values())
                            {
                                UnversionedReference<SharedResource> sr = dci.getSharedResource();
                                if (!(sr.getLatest().isInstalled()))
                                {
                                    return true;
                                }
                            }

                            return false;
                        }

                        @Override
                        public Operation<OperationProgress> submitOperation() throws Exception
                        {
                            Operation op = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(
                                    _collection, collectionElement, banner, false);
                            // The operation is started before it is returned, so the caller
                            // receives an operation that is already running.
                            op.start();
                            return op;
                        }
                    });
                }
            }
        }

        // Copies the list into an array of the same size, index by index, keeping the order in
        // which the items were added.
        OperationListItem[] items = new OperationListItem[itemList.size()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = itemList.get(i);
        }

        return items;
    }

    @Override
    public String getThreadDescription()
    {
        // Uses the collection id to name the thread this list runs on.
        return _collection.getId();
    }
}

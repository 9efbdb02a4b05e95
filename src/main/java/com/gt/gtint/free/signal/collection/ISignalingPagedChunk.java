/*
 * Contract for one paged chunk of collection elements that can own operations. It exposes all
 * loaded elements, a viewable subset reached by index, identifiers for the previous and next page,
 * size counts and completion state. It loads more in a direction chosen by LoadMoreOption, which
 * may throw DistributionException. Listeners learn of added elements through a signal.
 */
package com.gt.gtint.free.signal.collection;

import com.gt.gtint.free.model.ChunkElementsAddedData;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.ModificationKey;

import java.util.LinkedList;
import java.util.List;

public interface ISignalingPagedChunk extends OperationOwner {

    enum LoadMoreOption {
        INIT, PREV, NEXT;
    }

    CollectionElement getViewableElement(int viewableIndex);

    LinkedList<CollectionElement> getViewableElements();

    String getPrevPage();

    String getNextPage();

    boolean isComplete();

    boolean isEmpty();

    int currentSize();

    int pageSize();

    int totalSize();

    int currentViewableSize();

    int getId();

    LinkedList<CollectionElement> getElements();

    List<CollectionElement> getElementsClone();

    void loadMore(ModificationKey modificationKey, LoadMoreOption loadMoreOption) throws DistributionException;

    /**
     * Use this signal to be notified when elements get added to the page.
     * @return The signal
     */
    Signal<ChunkElementsAddedData> getElementsAddedSignal();

}

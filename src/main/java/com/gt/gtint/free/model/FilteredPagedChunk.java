package com.gt.gtint.free.model;

import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.ModificationKey;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is a class to be used by Entities that have filters, but want to still use the PagedChunk mechanisms
 *
 */
public class FilteredPagedChunk implements ISignalingPagedChunk {
    /**
     * Set once under both list locks and never reset, so the unfiltered chunk's existing elements
     * are copied in only on the first read; later additions arrive through the added-elements
     * handler.
     */
    private boolean _hasFiltered = false;
    private LinkedList<CollectionElement> _filteredElements = new LinkedList<CollectionElement>();
    private LinkedList<CollectionElement> _filteredViewableElements = new LinkedList<CollectionElement>();
    private final SignalFactory.SignalImpl<ChunkElementsAddedData> _elementsAddedSignal;
    private final ISignalingPagedChunk _unfilteredChunk;
    private final Map<String, Boolean> _visibilityMap;

    /**
     * Subscribes to the wrapped chunk's added signal at construction, so filtering of incoming
     * elements starts before the first read. A null visibility map lets every element through.
     */
    public FilteredPagedChunk(final ISignalingPagedChunk chunk, final Map<String, Boolean> visibilityMap,
                              SignalFactory signalFactory) {
        _unfilteredChunk = chunk;
        _visibilityMap = visibilityMap;
        _elementsAddedSignal = signalFactory.createSignal();
        chunk.getElementsAddedSignal().add(_elementsAddedHandler);
    }

    /**
     * Code to be sure the Chunk has filtered elements
     * Local and synchronized
     */
    private void filterChunk() {
        // Locks are always taken in this order, outer list first, here and in the handler; taking
        // them the other way round elsewhere could deadlock against a dispatch.
        synchronized (_filteredElements) {
            synchronized (_filteredViewableElements) {
                if (!_hasFiltered) {
                    _hasFiltered = true;

                    // Add the unfiltered elements to the filtered lists
                    addElementsToBack(_unfilteredChunk.getElements());
                }
            }
        }
    }

    /**
     * Routes an add to the front or back path and wraps only the survivors in a new event that
     * names this chunk as the source. If every element was muted, the event carries an empty list.
     */
    private ChunkElementsAddedData addElements(final ChunkElementsAddedData addedData) {
        List<CollectionElement> filteredElements;

        if (addedData.locationAdded == ChunkElementsAddedData.LocationAdded.FRONT) {
            filteredElements = addElementsToFront(addedData.elementsAdded);
        } else {
            filteredElements = addElementsToBack(addedData.elementsAdded);
        }

        return new ChunkElementsAddedData(this, filteredElements, addedData.locationAdded);
    }

    /**
     * Filter incoming elements and add those that pass the filter to the front of our local lists
     * @param elements new elements added to the chunk
     * @return a new collection of the elements that were added to the local lists
     */
    private List<CollectionElement> addElementsToFront(final List<CollectionElement> elements) {
        List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();

        // Walks backwards and inserts each survivor at index 0, so the input order is kept. Adding
        // [a, b, c] to the front of [x] gives [a, b, c, x].
        for (int i = elements.size() - 1; i >= 0; i--) {
            CollectionElement element = elements.get(i);
            // An entity id with no entry in the map counts as visible. An entry holding false
            // drops the element, and an entry holding a null Boolean throws on unboxing.
            String entityId = element.getContentElement().getEntityId();

            //
            // If there is no mapping, the element is visible.
            // If there is a mapping, we will use the boolean value provided.
            //
            if (_visibilityMap != null && _visibilityMap.containsKey(entityId) &&
                        !_visibilityMap.get(entityId).booleanValue()) {
                // Muted check failed.
                continue;
            }

            filteredElements.add(0, element);

            // Every survivor goes into the filtered list; only viewable ones also go into the
            // viewable list, so the viewable list is always a subset in the same relative order.
            _filteredElements.add(0, element);

            // Determine if the element is viewable
            if (element.isViewable()) {
                _filteredViewableElements.add(0, element);
            }
        }
        return filteredElements;
    }

    /**
     * Filter incoming elements and add those that pass the filter to the back of our local lists
     * @param elements new elements added to the chunk
     * @return a new collection of the elements that were added to the local lists
     */
    private List<CollectionElement> addElementsToBack(final List<CollectionElement> elements) {
        // Same filter as the front path, but it appends in input order. Called without locks of
        // its own, so callers must already hold both list locks.
        List<CollectionElement> filteredElements = new ArrayList<CollectionElement>();

        for (CollectionElement element : elements) {
            String entityId = element.getContentElement().getEntityId();

            //
            // If there is no mapping, the element is visible.
            // If there is a mapping, we will use the boolean value provided.
            //
            if (_visibilityMap != null && _visibilityMap.containsKey(entityId) &&
                    !_visibilityMap.get(entityId).booleanValue()) {
                // Muted check failed.
                continue;
            }
            filteredElements.add(element);
            _filteredElements.add(element);

            // Determine if the element is viewable
            if (element.isViewable()) {
                _filteredViewableElements.add(element);
            }
        }
        return filteredElements;
    }

    /**
     * Filtering and redispatch happen inside both locks, so listeners see our event while the
     * lists already match it, and readers cannot see a half-added batch.
     */
    private Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {

        @Override
        public void onDispatch(final ChunkElementsAddedData data) {
            synchronized (_filteredElements) {
                synchronized (_filteredViewableElements) {

                    // Do filtering and adding here to support locking used
                    ChunkElementsAddedData filteredData = addElements(data);
                    if (!_hasFiltered) {
                        // The first read copies everything from the wrapped chunk, these included
                        _filteredElements.clear();
                        _filteredViewableElements.clear();
                    }
                    _elementsAddedSignal.dispatch(filteredData);
                }
            }
        }
    };

    @Override
    public boolean isEmpty() {
        // Convenience function - no need for locks
        return _unfilteredChunk.isEmpty();
    }

    @Override
    public boolean isComplete() {
        // Convenience function - no need for locks
        return _unfilteredChunk.isComplete();
    }

    /**
     * Once the source is complete the filtered count is exact. Until then the unfiltered total is
     * returned, which can be larger than what filtering will leave.
     */
    @Override
    public int totalSize() {
        filterChunk();

        // If our filtered list is complete
        // that is the total. If not post filtering
        // we do not know.
        int size;

        // isComplete reads the wrapped chunk, so this branch follows the source's completeness,
        // not anything counted here.
        if (isComplete()) {
            synchronized (_filteredElements) {
                size = _filteredElements.size();
            }
        } else {
            size = _unfilteredChunk.totalSize();
        }
        return size;
    }

    @Override
    public int pageSize() {
        // Convenience function - no need for locks
        return _unfilteredChunk.pageSize();
    }

    @Override
    public int currentSize() {
        // Return the size of the filtered element list.
        filterChunk();
        synchronized (_filteredElements) {
            return _filteredElements.size();
        }
    }

    @Override
    public int currentViewableSize() {
        // Return the size of the viewable, filtered element list.
        filterChunk();
        synchronized (_filteredViewableElements) {
            return _filteredViewableElements.size();
        }
    }

    @Override
    public void loadMore(final ModificationKey key, final LoadMoreOption option) throws DistributionException {
        //
        // Pass along the loadMore to our unfiltered chunk to handle.
        //
        _unfilteredChunk.loadMore(key, option);
    }

    @Override
    public int getId() {
        // Convenience function - no need for locks
        return _unfilteredChunk.getId();
    }

    /**
     * Reads the viewable list under its lock, like the other readers. An index outside
     * the filtered viewable range throws IndexOutOfBoundsException.
     */
    @Override
    public CollectionElement getViewableElement(final int index) {
        filterChunk();
        synchronized (_filteredViewableElements) {
            return _filteredViewableElements.get(index);
        }
    }

    @Override
    public LinkedList<CollectionElement> getElements() {
        // Returns a copy taken under the lock, so callers may iterate or modify it without
        // affecting or racing the internal list.
        filterChunk();
        synchronized (_filteredElements) {
            return new LinkedList<CollectionElement>(_filteredElements);
        }
    }

    @Override
    public List<CollectionElement> getElementsClone() {
        return this.getElements();
    }

    @Override
    public LinkedList<CollectionElement> getViewableElements() {
        filterChunk();
        synchronized (_filteredViewableElements) {
            return new LinkedList<CollectionElement>(_filteredViewableElements);
        }
    }

    /**
     * Returns this chunk's own signal, so subscribers see only filtered additions and never the
     * raw events from the wrapped chunk.
     */
    @Override
    public Signal<ChunkElementsAddedData> getElementsAddedSignal() {
        // Hide the Chunks signal and return our version
        return _elementsAddedSignal;
    }

    @Override
    public String getPrevPage() {
        // Convenience function - no need for locks
        return _unfilteredChunk.getPrevPage();
    }

    @Override
    public String getNextPage() {
        // Convenience function - no need for locks
        return _unfilteredChunk.getNextPage();
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation() {
        // Convenience function - no need for locks
        return _unfilteredChunk.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(final Operation<?> operation) {
        // Convenience function - no need for locks
        _unfilteredChunk.registerOperation(operation);
    }

    @Override
    public void operationComplete(final Operation<?> operation) {
        // Convenience function - no need for locks
        _unfilteredChunk.operationComplete(operation);
    }

    @Override
    public boolean validateKey(final ModificationKey key) {
        // Convenience function - no need for locks
        return _unfilteredChunk.validateKey(key);
    }

    @Override
    public String toString() {
        // Convenience function - no need for locks
        return "[" + getClass().getSimpleName() + ":" + hashCode() + ", unfilteredChunk=" + _unfilteredChunk + "]";
    }
}

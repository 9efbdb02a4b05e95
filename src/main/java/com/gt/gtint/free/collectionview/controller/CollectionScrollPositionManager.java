package com.gt.gtint.free.collectionview.controller;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ChunkElementsAddedData;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.IChunkList;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the scroll position for a given content element to a collection view controller.
 */
public class CollectionScrollPositionManager {

    public enum ScrollPositionManagerMode {
        /**
         * Mode used to provide the view controller scroll position for a given collection.
         * In this mode, the {@link CollectionScrollPositionManager} uses the last known position
         * stored on the {@link com.gt.gtint.free.model.joins.CollectionElement} as the starting point
         * and commits position changes back to it.
         */
        COLLECTION_FRAGMENT,
        /**
         * Mode in which the manager has no authority on setting the scroll position; instead
         * it listens for scroll position changes on the collection element and updates itself.
         */
        PINNING
    }

    /**
     * The current scroll position.
     */
    private CollectionScrollPosition _scrollPosition = null;

    /**
     * Signal used to notify listeners when the position has changed.
     */
    private final SignalFactory.SignalImpl<PropertyChange<CollectionScrollPositionManager>> _scrollChangedSignal;

    /**
     * The collection element for which this instance of the manager is responsible for.
     */
    private final CollectionElement _collectionElement;

    /**
     * The mode in which this manager is operating in.
     */
    private final ScrollPositionManagerMode _managerMode;

    /**
     * Create a new scroll position manager for the given collection element.
     *
     * @param collectionElement    The collection element for whom the component is determining a scroll position.
     *                             When the mode is {@link ScrollPositionManagerMode#COLLECTION_FRAGMENT},
     *                             the scroll position is retrieved from this object and committed to this object
     *                             when {@link #setScrollPosition(com.gt.gtint.free.model.CollectionScrollPosition, com.gt.gtint.free.collectionview.controller.NavigationController.ScrollDescriptor, boolean, boolean)}
     *                             is called.
     * @param collection           The collection which the position will represent.
     * @param managerMode          The mode in which this manager should operate.
     * @param signalFactory        Factory used to create the needed signals.
     * @param isDirectOpenTo       Whether this is a direct open to item collection.
     */
    public CollectionScrollPositionManager(CollectionElement collectionElement,
                                           Collection collection,
                                           ScrollPositionManagerMode managerMode,
                                           SignalFactory signalFactory,
                                           boolean isDirectOpenTo) {
        _collectionElement = collectionElement;
        _managerMode = managerMode;
        _scrollChangedSignal = signalFactory.createSignal();

        IChunkList chunkList = collection.getChunks();
        chunkList.getChunkMergedSignal().add(_chunkMergedHandler);

        ISignalingPagedChunk chunk = null;
        int pos = 0;
        ArrayList<CollectionElement> currentElements = null;
        String contentName = null;

        // Only a stored CollectionScrollPosition yields a content name; any other stored value, or
        // none, leaves contentName null and falls through to the leading chunk.
        if (_collectionElement.getScrollPosition() instanceof CollectionScrollPosition) {
            contentName = ((CollectionScrollPosition) _collectionElement.getScrollPosition()).getFocusEntityName();
        }

        // Reading position RESET, or an element with no collection, wipes every element's stored
        // position and ignores the one just read, so the view starts fresh.
        if (_managerMode == ScrollPositionManagerMode.COLLECTION_FRAGMENT &&
                (Collection.ReadingPosition.RESET.equals(collection.getReadingPosition()) ||
                        _collectionElement.getCollection() == null)) {
            //Reset the scroll positions of all elements in the collection
            for (ISignalingPagedChunk chunkIt : chunkList.getChunks()) {
                // Iterates a clone so clearing positions cannot disturb the chunk's own element
                // list while it is walked.
                for (CollectionElement element : chunkIt.getElementsClone()) {
                    element.setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
                }
            }

            //Override the current position we got from the collection element.
            if (!collectionElement.isTopLevelCollection() &&
                    collection != null &&
                    collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW &&
                    !isDirectOpenTo) {
                // Dropping the name for a nested content-view collection forces the leading-chunk
                // fallback below; a direct open keeps the name so the target item stays in view.
                contentName = null;
            }
        }

        if (contentName != null) {
            //Try to retrieve a position if we have a content name
            for (ISignalingPagedChunk chunkIt : chunkList.getChunks()) {
                // The copy is the snapshot the position keeps; the size check after the
                // listener is added compares against it to see whether elements arrived after it
                // was taken.
                ArrayList<CollectionElement> elements = new ArrayList<>(chunkIt.getViewableElements());
                for (int i = 0; i < elements.size(); i++) {
                    CollectionElement element = elements.get(i);

                    // The first element whose name matches wins; later duplicates are never
                    // chosen.
                    if (contentName.equals(element.getContentElement().getName())) {
                        chunk = chunkIt;
                        currentElements = elements;
                        pos = i;
                        break;
                    }
                }

                if (chunk != null) {
                    break;
                }
            }
        }

        // Reached when no name was given or no chunk holds it, so the position becomes 0,0,0 on
        // the leading chunk.
        if (chunk == null) {
            //The fall back position is 0,0,0 on the leading chunk
            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Setting scroll position to beginning for content name %s and collection %s", contentName, collection.getId());

            chunk = collection.getLeadingChunk();
            currentElements = new ArrayList<>(chunk.getViewableElements());
            pos = 0;

            //Set the content element name that will be included in the scroll position
            if (chunk.currentViewableSize() > 0) {
                CollectionElement element = chunk.getViewableElement(0);
                contentName = element.getContentElement().getName();
            }
        }

        //Listen for new elements being added so we can update the scroll position index
        chunk.getElementsAddedSignal().add(_elementsAddedHandler);

        // Left, right and focus all equal pos, a window of one element; a match at 3 gives 3,3,3.
        _scrollPosition = new CollectionScrollPosition(pos, pos, pos, contentName, chunk, currentElements);

        // Elements may have been added between the snapshot and the listener registration above,
        // so the position is recomputed against the current list.
        if (chunk.getViewableElements().size() > currentElements.size()) {
            //Elements were added since the snapshot was taken, recompute the position
            _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(_scrollPosition, chunk,
                    new ArrayList<>(chunk.getViewableElements()));
        }

        // Pinning mode only mirrors the element's changes and never writes back; fragment mode
        // owns the position and persists it at once.
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            //In this mode, we simply update ourselves on any changes detected on the collection element signal.
            _collectionElement.getChangedSignal().add(_scrollPositionChangeHandler);
        } else {
            _collectionElement.setScrollPosition(_scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
            _collectionElement.backgroundPersist();
        }
    }

    /**
     * Update the current scroll position for the manager and dispatch the position changed signal.
     *
     * @param newScrollPosition             The new scroll position.
     * @param scrollDescriptor              Descriptor that specifies the meta data for the position change (how it was updated).
     * @param forceSignalDispatch           Force dispatch of the position changed signal for listeners,
     *                                      even when the positions are equal.
     * @param forceSetToNewScrollPosition   Force the given scroll position to be set as is and dispatched.
     */
    public void setScrollPosition(CollectionScrollPosition newScrollPosition,
                                  NavigationController.ScrollDescriptor scrollDescriptor,
                                  boolean forceSignalDispatch,
                                  boolean forceSetToNewScrollPosition) {
        // Every setter rejects pinning mode, because the collection element, not this manager,
        // owns the position there.
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        CollectionScrollPosition oldPosition;
        boolean intervalIndexWindowChanged = false;
        synchronized (this) {
            oldPosition = _scrollPosition;

            // Reference comparison: a position built on a different element list is stale, so it
            // is rebased by focus name onto the current chunk and list.
            if (!forceSetToNewScrollPosition && oldPosition.getViewableElements() != newScrollPosition.getViewableElements()) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Attempted to set a scroll position using an old set of viewable elements.");
                //Update the scroll position using our content element name
                newScrollPosition = getUpdatedScrollPositionWithFocusEntityName(newScrollPosition, oldPosition.getChunk(),
                        oldPosition.getViewableElements());
            }

            // A forced set stores the position even if it equals the current one.
            if (!oldPosition.equals(newScrollPosition) || forceSetToNewScrollPosition) {
                intervalIndexWindowChanged = !oldPosition.equalsIntervalIndexWindow(newScrollPosition);
                _scrollPosition = newScrollPosition;
            }
        }

        // Commit and dispatch happen outside the lock; an unforced change that keeps the same
        // interval window is stored but neither committed nor signalled.
        if (intervalIndexWindowChanged || forceSignalDispatch || forceSetToNewScrollPosition) {
            //Commit the position to the collection element, then notify our own listeners
            _collectionElement.setScrollPosition(newScrollPosition, null, forceSignalDispatch);

            _scrollChangedSignal.dispatch(new PropertyChange<>(this, "scrollPosition", oldPosition, _scrollPosition, scrollDescriptor));
        }

    }

    /**
     * Get the current scroll position.
     *
     * @return The scroll position.
     */
    public synchronized CollectionScrollPosition getScrollPosition() {
        return _scrollPosition;
    }

    /**
     * Sets the scroll position to the given element name.
     *
     * @param forId            The target element name to view.
     * @param scrollDescriptor Descriptor that specifies the meta data for the position change (how it was updated).
     */
    public void setScrollPosition(String forId, NavigationController.ScrollDescriptor scrollDescriptor) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        CollectionScrollPosition oldScrollPosition;
        CollectionScrollPosition newScrollPosition;

        synchronized (this) {
            oldScrollPosition = _scrollPosition;
            // Looked up in the current snapshot only; a name outside this chunk's viewable
            // elements gives -1 and the position is left unchanged.
            int foundViewablePosition = oldScrollPosition.getViewablePosition(forId);

            if (foundViewablePosition == -1) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Failed to scroll to element. Element not found %s", forId);
                return;
            }

            // A new object is always created, so the identity check below is always true and
            // listeners are notified even when the index is the same.
            _scrollPosition = new CollectionScrollPosition(foundViewablePosition, foundViewablePosition,
                    foundViewablePosition, forId, oldScrollPosition.getChunk(),
                    oldScrollPosition.getViewableElements());
            newScrollPosition = _scrollPosition;
        }

        if (oldScrollPosition != newScrollPosition) {
            _collectionElement.setScrollPosition(newScrollPosition, null, false);
            _scrollChangedSignal.dispatch(new PropertyChange<>(this, "scrollPosition", oldScrollPosition, newScrollPosition, scrollDescriptor));
        }
    }

    /**
     * Sets the scroll position using the given collection element.
     * The name of the content element will be extracted from the collection element and used to set the new
     * scroll position. If it is null, the collection element index will be used as the new
     * scroll position.
     *
     * @param scrollToItem       The target item to view.
     * @param scrollDescriptor   Descriptor that specifies the meta data for the position change (how it was updated).
     * @param forceSignalDispatch Force dispatch of the position changed signal for listeners,
     *                            even when the positions are equal.
     */
    public void setScrollPosition(CollectionElement scrollToItem,
                                  NavigationController.ScrollDescriptor scrollDescriptor,
                                  boolean forceSignalDispatch) {
        if (_managerMode == ScrollPositionManagerMode.PINNING) {
            throw new IllegalStateException("Setting the scroll position is unsupported when in pinning mode.");
        }

        String elementName = scrollToItem.getContentElement().getName();

        // An unnamed content element cannot be found by name, so its collection index is used
        // directly as a one-element window.
        if (elementName == null) {
            int index = scrollToItem.getIndex();

            CollectionScrollPosition scrollPosition;

            synchronized (this) {
                CollectionScrollPosition current = _scrollPosition;
                scrollPosition = new CollectionScrollPosition(index, index, index, null, current.getChunk(), current.getViewableElements());
            }

            setScrollPosition(scrollPosition, scrollDescriptor, forceSignalDispatch, false);
        } else {
            setScrollPosition(elementName, scrollDescriptor);
        }
    }

    /**
     * Get the signal dispatched when the scroll position changes.
     *
     * @return The position changed signal.
     */
    public Signal<PropertyChange<CollectionScrollPositionManager>> getPositionChangedSignal() {
        return _scrollChangedSignal;
    }

    /**
     * Determines a relevant position based on the position passed in
     * and its focus entity name within the new viewable elements.
     *
     * @param currentPosition   The current scroll position.
     * @param chunk             The chunk to use on the new scroll position.
     * @param newViewableElements The new viewable elements to use on the scroll position.
     * @return The new scroll position
     */
    protected CollectionScrollPosition getUpdatedScrollPositionWithFocusEntityName(
            CollectionScrollPosition currentPosition,
            ISignalingPagedChunk chunk,
            List<CollectionElement> newViewableElements
    ) {
        String focusEntityName = currentPosition.getFocusEntityName();
        CollectionScrollPosition newScrollPosition;

        // Without a focus name there is nothing to locate in the new list, so the position resets
        // to 0,0,0 with no name.
        if (focusEntityName == null) {
            //Full reset, unable to handle anything in the old position
            DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Previous scroll position did not contain a content element id. Resetting scroll position.");
            newScrollPosition = new CollectionScrollPosition(0, 0, 0, null, chunk, newViewableElements);
        } else {
            int viewablePosition = getViewablePosition(focusEntityName, newViewableElements);

            // Not found gives -1, which falls into this reset; the focus name is dropped too.
            if (viewablePosition < 0 || viewablePosition >= newViewableElements.size()) {
                DpsLog.w(DpsLogCategory.VIEW_CONTROLLER, "Viewable position is outside the bounds of the chunk. Resetting scroll position.");
                viewablePosition = 0;
                newScrollPosition = new CollectionScrollPosition(0, 0, viewablePosition, null, chunk, newViewableElements);
            } else {
                // The window keeps its offsets around the new focus: left 2, focus 4, right 7
                // moved to focus 6 gives 4 to 9. The ends are not clamped, so they may fall
                // outside the list.
                int leftDiff = currentPosition.getFocusIndex() - currentPosition.getLeftIndex();
                int rightDiff = currentPosition.getRightIndex() - currentPosition.getFocusIndex();

                //Keep the same window around the new focus index
                newScrollPosition = new CollectionScrollPosition(viewablePosition - leftDiff, viewablePosition + rightDiff,
                        viewablePosition, currentPosition.getFocusEntityName(), chunk, newViewableElements);
            }
        }

        return newScrollPosition;
    }


    /**
     * Get the current viewable position of the element with the given name.
     *
     * @param elementName The element to look for.
     * @param currentElements The viewable elements to search.
     * @return The position of the element, or -1 if not found.
     */
    protected int getViewablePosition(String elementName, List<CollectionElement> currentElements) {
        // The given name is compared with equals against each element's name; an element with a
        // null name never matches.
        int pos = 0;
        int foundViewablePosition = -1;

        for (CollectionElement entry : currentElements) {
            if (elementName != null && elementName.equals(entry.getContentElement().getName())) {
                //First match wins
                foundViewablePosition = pos;
                break;
            }

            ++pos;
        }

        return foundViewablePosition;
    }

    /**
     * Responds to the merging of a chunk by moving the elements added listener
     * from the replaced chunk to the new one.
     */
    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>() {
        @Override
        public void onDispatch(PropertyChange<IChunkList> message) {
            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk) message.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk) message.getNewValue();

            synchronized (CollectionScrollPositionManager.this) {
                CollectionScrollPosition oldScrollPosition = _scrollPosition;

                //If the current chunk has been replaced by the merge.
                if (oldScrollPosition.getChunk() == oldChunk) {
                    //Unregister from the old chunk
                    oldScrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
                    //Register to the new chunk
                    newChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                }
            }
        }
    };

    /**
     * Responds to new elements being added to the chunk, which may shift the
     * current viewable area.
     */
    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>() {
        @Override
        public void onDispatch(ChunkElementsAddedData message) {
            CollectionScrollPosition oldScrollPosition;

            // This locks on the instance, the same lock every other method uses.
            synchronized (CollectionScrollPositionManager.this) {
                oldScrollPosition = _scrollPosition;

                //Find the index of the item we were representing and shift our scroll position accordingly
                _scrollPosition = getUpdatedScrollPositionWithFocusEntityName(oldScrollPosition, message.chunk, new ArrayList<>(message.chunk.getViewableElements()));
            }

            DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Elements added to the chunk. Updating scroll position from %s <<< TO >>> %s.", oldScrollPosition, _scrollPosition);
            //Notify listeners that the scroll position has changed
            _scrollChangedSignal.dispatch(new PropertyChange<>(CollectionScrollPositionManager.this, "scrollPosition", oldScrollPosition, _scrollPosition,
                    new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false))
            );
        }
    };

    /**
     * Listens for scroll position changes on the collection element and mirrors them
     * when operating in pinning mode.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _scrollPositionChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> messageList) {
            for (PropertyChange<CollectionElement> changeSet : messageList) {
                // Other property changes on the element are ignored.
                if (!"scrollPosition".equals(changeSet.getPropertyName())) {
                    continue;
                }

                CollectionScrollPosition scrollPosition = (CollectionScrollPosition) changeSet.getNewValue();

                // A missing position, or one without an element list, cannot be mirrored; the loop
                // stops, skipping any later changes in the same batch.
                if (scrollPosition == null || scrollPosition.getViewableElements() == null) {
                    break;
                }

                CollectionScrollPosition oldPosition;

                synchronized (CollectionScrollPositionManager.this) {
                    oldPosition = _scrollPosition;
                    _scrollPosition = scrollPosition;
                }

                _scrollChangedSignal.dispatch(new PropertyChange<>(CollectionScrollPositionManager.this, "scrollPosition", oldPosition,
                        scrollPosition, new NavigationController.ScrollDescriptor(CollectionScrollPositionManager.this, false)));
            }
        }
    };

    /**
     * Perform tear down operations.
     */
    public synchronized void onDestroy() {
        // The content element is cast to Collection; the merged listener is removed from its chunk
        // list, the same one it was added to when the element's content is the collection passed
        // to the constructor.
        Collection contentElement = (Collection) _collectionElement.getContentElement();
        contentElement.getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);
        // Removes the listener from whichever chunk the current position points at, which merges
        // keep in step with the registration.
        _scrollPosition.getChunk().getElementsAddedSignal().remove(_elementsAddedHandler);
    }
}

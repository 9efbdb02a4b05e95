package com.gt.gtint.free.model;

import com.gt.gtint.free.collectionview.controller.LoadAtTarget;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * A list of paged chunks that signals when chunks are added, merged or removed.
 */

public interface IChunkList {
    /**
     * Returns the chunk at the front of the list.
     */
    ISignalingPagedChunk getLeadingChunk();

    /**
     * Return this list's index chunks
     */
    List<ISignalingPagedChunk> getChunks();

    /**
     * Locates or creates the Chunk corresponding to the given target.
     * @param target the location to load in the datasource
     * @return the chunk found or created
     * @throws Throwable an error was encountered while loading
     */
    ISignalingPagedChunk loadAt(final LoadAtTarget target) throws Throwable;


    /**
     * Applies the given update to the list.
     * @param cu a pagedChunkUpdater
     */
    void handleUpdate(final PagedChunkUpdater cu);

    /**
     * Merges chunks that are overlapped by an incoming update.
     *
     * @param cu the update
     */
    void mergeChunkIfOverlapped(PagedChunkUpdater cu);

    // events

    /**
     * Broadcasts when a Chunk is added
     */
    Signal<ISignalingPagedChunk> getChunkAddedSignal();


    /**
     * Broadcasts when a Chunk is merged
     */
    Signal<PropertyChange<IChunkList>>  getChunkMergedSignal();

    /**
     * Broadcasts when a Chunk is removed
     */
    Signal<ISignalingPagedChunk> getChunkRemovedSignal();

}

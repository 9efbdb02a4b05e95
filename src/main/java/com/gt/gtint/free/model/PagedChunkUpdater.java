/*
 * Holds one update to a paged chunk as public, mutable fields: the chunk, a load-more option, two
 * further chunks and a list of collection elements.
 */
package com.gt.gtint.free.model;

import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.util.List;

public class PagedChunkUpdater {
    
    public ISignalingPagedChunk.LoadMoreOption loadOption;
    public ISignalingPagedChunk thisChunk;
    public ISignalingPagedChunk prevChunkMerged;
    public ISignalingPagedChunk nextChunkMerged;
    public List<CollectionElement> elementsAdded;
    
    public PagedChunkUpdater(ISignalingPagedChunk thisChunk, ISignalingPagedChunk.LoadMoreOption loadOption) {
        this.loadOption = loadOption;
        this.thisChunk = thisChunk;
        // Only the chunk and option come from the constructor; the two merged chunks and the
        // added-element list start null until other code sets them.
        this.prevChunkMerged = null;
        this.nextChunkMerged = null;
        this.elementsAdded = null;
    }
    
}

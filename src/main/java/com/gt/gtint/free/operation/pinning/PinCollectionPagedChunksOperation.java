/*
 * Repeatedly asks the collection to load the next page of its leading chunk until that chunk
 * reports itself complete. Only one load runs at a time, and each load is waited on. Each pass
 * checks for interruption, logs progress, waits for the load and rethrows its failure. It then
 * reads the leading chunk from the collection again instead of reusing the earlier reference. If
 * the leading chunk is complete from the start, no page is fetched and only the final log line
 * runs.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.collection.CollectionLoadMoreElementsOperation;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

public class PinCollectionPagedChunksOperation extends Operation<OperationProgress>
{
    private final Collection _collection;
    private final String _collectionId;

    public PinCollectionPagedChunksOperation(Collection collection)
    {
        super(false);
        // These flags allow the checkForInterruption call in doWork to stop the loop between page
        // loads.
        _isCancelable = true;
        _isPausable = true;

        _collection = collection;
        // The id is read once for use in log messages, the fallback exception and the thread
        // description.
        _collectionId = collection.getId();
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Load pages until the leading chunk is complete
        ISignalingPagedChunk leadingChunk = _collection.getLeadingChunk();
        while (!leadingChunk.isComplete())
        {
            checkForInterruption();
            DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Fetching the next page of collection %s",
                     leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
            CollectionLoadMoreElementsOperation op =
                    _collection.loadMoreElements(leadingChunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
            op.waitForCompletion();
            if (op.getState() == OperationState.FAILED)
            {
                Throwable throwable = op.getThrowable();
                // A failed load that carries no throwable still ends the operation, with an
                // exception that names the collection.
                if (throwable == null)
                {
                    throw new Exception("Failed to fetch the next page of collection " + _collectionId);
                }

                throw throwable;
            }

            // Read again after every load, so the completion test always uses the collection's
            // current leading chunk.
            leadingChunk = _collection.getLeadingChunk();
        }

        DpsLog.v(DpsLogCategory.PINNING, "Chunk size %d/%d. Finished fetching pages for collection %s",
                 leadingChunk.currentSize(), leadingChunk.totalSize(), _collectionId);
    }

    @Override
    public String getThreadDescription()
    {
        return _collectionId;
    }
}

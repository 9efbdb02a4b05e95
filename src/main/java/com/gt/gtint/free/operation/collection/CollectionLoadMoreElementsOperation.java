/*
 * Fetches more of a paged element list as an operation, using the load-more option given at
 * construction.
 */
package com.gt.gtint.free.operation.collection;

import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

public class CollectionLoadMoreElementsOperation extends Operation<Void>
{
    private final ISignalingPagedChunk _elements;
    private final ISignalingPagedChunk.LoadMoreOption _option;

    public CollectionLoadMoreElementsOperation(ISignalingPagedChunk elements, ISignalingPagedChunk.LoadMoreOption option)
    {
        super(true);
        _elements = elements;
        _option = option;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // _key comes from the Operation base class and is passed to loadMore alongside the option.
        _elements.loadMore(_key, _option);
    }
}

/*
 * Groups the downloads that pin one collection into three items run by the OperationBucket base:
 * the browse page, the dynamic banners and the articles. Each item reports whether its work is
 * needed and, when submitted, builds an operation through the injected OperationFactory and starts
 * it. Only the articles operation feeds progress back, through a handler that forwards each update
 * to the bucket. The success and failure hooks do nothing.
 */
package com.gt.gtint.free.operation.collection;

import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.FileListDownloadProgress;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.signal.Signal;

import javax.inject.Inject;

public class CollectionElementsDownloadOperationBucket extends OperationBucket
{
    /**
     * Filled by Dagger members injection after construction; every submitOperation uses it, so no
     * item may be submitted before injection.
     */
    @Inject OperationFactory _operationFactory;

    private final CollectionElement _collectionElement;
    private final FilteredCollection _collection;

    public CollectionElementsDownloadOperationBucket(CollectionElement collectionElement, FilteredCollection collection)
    {
        _collectionElement = collectionElement;
        _collection = collection;
    }

    @Override
    protected OperationBucketItem[] getItems()
    {
        OperationBucketItem downloadBrowsePage = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // Skips the browse page once the collection reports that part as downloaded.
                return !_collection.isDownloaded(FilteredCollection.DownloadPart.BROWSE_PAGE);
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionBrowsePageOperation(_collection, null);
                op.start();
                return op;
            }
        };

        OperationBucketItem downloadDynamicBanners = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // No downloaded state is checked for banners, so they are requested on every run.
                return true;
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionDynamicBannersOperationList(_collection);
                op.start();
                return op;
            }
        };

        OperationBucketItem downloadArticles = new OperationBucketItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return true;
            }

            @Override
            public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception
            {
                Operation op = _operationFactory.createPinCollectionArticlesOperation(_collectionElement, _collection);
                // The handler is attached before start so that no progress dispatched right after
                // starting is missed.
                op.getProgressSignal().add(_progressHandler);
                op.start();
                return op;
            }
        };

        return new OperationBucketItem[] { downloadBrowsePage, downloadDynamicBanners, downloadArticles };
    }

    private final Signal.Handler<Operation> _progressHandler = new Signal.Handler<Operation>()
    {
        @Override
        public void onDispatch(Operation obj)
        {
            // The bucket's overall progress thus mirrors the articles operation alone.
            updateProgress((OperationProgress)obj.getProgress());
        }
    };

    @Override
    protected FileListDownloadProgress getInitialDownloadProgress()
    {
        // No starting progress is supplied.
        return null;
    }

    @Override
    protected void onOperationSuccess()
    {

    }

    @Override
    protected void onOperationFailure()
    {

    }

    @Override
    public String getThreadDescription()
    {
        // Labels the thread running this bucket with the collection id.
        return _collection.getId();
    }
}

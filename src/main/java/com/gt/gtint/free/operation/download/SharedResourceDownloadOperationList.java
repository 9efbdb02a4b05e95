/*
 * Lays out the steps that bring one shared resource onto disk as three items: download its
 * manifest JSON, parse it, then download the files it lists. Each item tests a flag or field on
 * the SharedResource to decide whether its step is still needed. If it is, the item fetches that
 * step's operation from the shared resource, resumes it and returns it. The collection, dynamic
 * content and progress listener are only passed through to those operation getters.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;

public class SharedResourceDownloadOperationList
    extends OperationList
{
    public SharedResourceDownloadOperationList(final Collection collection,
                                               final DynamicContent dynamicContent,
                                               final SharedResource sharedResource,
                                               final FileListDownloadOperation.DownloadTaskProgressListener progressListener)
    {
        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _progressListener = progressListener;
    }

    //region Private Fields

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;

    //endregion Private Fields

    //region OperationList Overrides

    @Override
    protected OperationListItem[] getItems()
    {
        OperationListItem jsonDownload = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON);
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                throws Exception
            {
                // The operation comes from the shared resource rather than being built here, and
                // it is resumed before being returned.
                final Operation operation = _sharedResource.getOrCreateSharedResourceJsonDownloadOperation(_collection, _dynamicContent);
                operation.resume();
                return operation;
            }
        };

        OperationListItem jsonParse = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // This step is needed whenever no parsed manifest is in memory, even if the JSON
                // part is already flagged as downloaded.
                return _sharedResource.getManifestJson() == null;
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                throws Exception
            {
                final Operation operation = _sharedResource.getOrCreateSharedResourceJsonParseOperation();
                operation.resume();
                return operation;
            }
        };

        OperationListItem primaryDownload = new OperationListItem()
        {
            @Override
            public boolean needsToPerformOperation()
            {
                // This becomes false once SharedResourceDownloadOperation's success handler sets
                // the JSON_RESOURCES part.
                return !_sharedResource.isDownloaded(SharedResource.DownloadPart.JSON_RESOURCES);
            }

            @Override
            public Operation<OperationProgress> submitOperation()
                throws Exception
            {
                final Operation operation = _sharedResource.getOrCreateSharedResourceDownloadOperation(_progressListener);
                operation.resume();
                return operation;
            }
        };

        // The array order is download, parse, then resource download. The resource download reads
        // the parsed manifest, so it depends on the two steps before it.
        return new OperationListItem[] { jsonDownload, jsonParse, primaryDownload };
    }

    //endregion OperationList Overrides
}

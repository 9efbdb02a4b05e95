package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

import java.util.ArrayList;

/**
 * Responsible for moving shared resources from the content manifest.json to the database.
 *
 */
public class SetSharedResourcesOperation
    extends Operation<OperationProgress>
{

    //region Constructor

    public SetSharedResourcesOperation(final DynamicContent dynamicContent)
    {
        // Cancelable, unlike SharedResourceDownloadOperation.
        super(true);

        _isCancelable = true;

        _dynamicContent = dynamicContent;
    }

    //endregion Constructor

    //region Fields

    private final DynamicContent _dynamicContent;

    //endregion Fields

    //region Operation Overrides - Protected

    @Override
    public void doWork()
        throws Throwable
    {
        // Only set the shared resource objects if the content has not already done so
        if (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS))
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning set shared resource operation for content %s", _dynamicContent.getId());
            // The map values are copied into a new list in the map's iteration order.
            _dynamicContent.setSharedResources(_key, new ArrayList<>(_dynamicContent.getManifestJson().sharedResourcesMap.values()));
            // This flag is what the check above reads, so once it is set and persisted, a later
            // run does nothing.
            _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS);
            // Persisting comes after the flag is set, so the stored row includes the flag.
            _dynamicContent.persist();
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed set shared resource operation for content %s", _dynamicContent.getId());
        }
    }

    @Override
    public String getThreadDescription()
    {
        // The content id names the thread running this operation.
        return _dynamicContent.getId();
    }

    //endregion Operation Overrides - Protected
}

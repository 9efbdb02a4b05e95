/*
 * Downloads every file listed in a shared resource's manifest, first asking FileUtils to copy
 * matching resources from other stored versions of the same shared resource. startDownloads copies
 * from prior versions, then queues one download per manifest resource and records each one in
 * _validResources. getOperationProgress later sums those resources' lengths for the tasks still
 * pending. On success the JSON_RESOURCES part is flagged and persisted. The manifest must already
 * be parsed when startDownloads runs, since it reads getManifestJson().resources directly.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.articlemodel.parser.ArticleReaderException;
import com.gt.gtint.free.articlemodel.parser.ManifestJsonReader;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.FileListDownloadProgress;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.inject.Inject;

/**
 * Downloads the resources of a shared resource, reusing files from prior versions where possible.
 *
 */
public class SharedResourceDownloadOperation
    extends FileListDownloadOperation
{
    /**
     * This field is injected after construction, so it is still null inside the constructor.
     * startDownloads uses it to block purging of each prior version while files are copied from
     * it.
     */
    @Inject
    PurgeManager _purgeManager;

    //region Constructors

    public SharedResourceDownloadOperation(final SharedResource sharedResource,
                                           final DownloadTaskProgressListener progressListener,
                                           final DpsDownloadManager downloadManager,
                                           final BackgroundExecutor executor,
                                           final ThreadUtils threadUtils,
                                           final SettingsService settingsService,
                                           final DatabaseUtils databaseUtils,
                                           final FileUtils fileUtils,
                                           final StreamFactory streamFactory,
                                           final ManifestJsonReader manifestJsonReader)
        throws IOException
    {
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), progressListener, downloadManager, threadUtils, executor, settingsService);

        _isCancelable = false;
        _isPausable = false;

        _databaseUtils = databaseUtils;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;

        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    //endregion Constructors
    
    //region Fields
    
    private final DatabaseUtils _databaseUtils;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    private final SharedResource _sharedResource;
    private final String _sharedResourceId;

    /** A Map of valid resources. key == download source, value == Resource **/
    private final Map<String, Resource> _validResources = new HashMap<>();
    
    //endregion Fields
    
    //region Abstract Methods

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    @Override
    protected void startDownloads()
        throws IOException, ArticleReaderException, SQLException
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Initializing download for shared resource: %s", _sharedResourceId);
        // An installed shared resource needs no downloads, so the hook returns before queuing
        // anything.
        if (_sharedResource.isInstalled())
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is already installed. Returning immediately: %s", _sharedResourceId);
            return;
        }

        final String sharedResourceRoot = _sharedResource.getManifestJsonHref();
        // Length minus one keeps the last character of the manifest href in each source. For
        // example, root href "abc/" (length 4) gives 3, so the resource href "abc/img/x.png"
        // becomes the source "/img/x.png".
        final int hrefDestinationFrontTrim = sharedResourceRoot.length() - 1;

        final Collection<Resource> resources = _sharedResource.getManifestJson().resources.values();
        // Other stored versions are looked up in the database; a null list and an empty list both
        // skip reuse.
        final List<SharedResource> priorSharedResources = _databaseUtils.getOtherVersionSharedResources(_sharedResource);
        if (priorSharedResources != null && !priorSharedResources.isEmpty())
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Found %d prior versions of the shared resource to copy files from: %s", priorSharedResources.size(), _sharedResourceId);
            boolean wasFileCopied = false;
            for (final SharedResource priorSharedResource: priorSharedResources)
            {
                // Each prior version is blocked from purging before any of its files are read and
                // unblocked in the finally. So every iteration releases its block, even when
                // copying throws.
                _purgeManager.registerPurgeBlocker(priorSharedResource, this, false);
                
                try
                {
                    // Only prior versions whose JSON part is downloaded are used; the others are
                    // skipped but still unblocked.
                    if (priorSharedResource.isDownloaded(SharedResource.DownloadPart.JSON))
                    {
                        DpsLog.v(DpsLogCategory.SHARED_RESOURCE,
                            "Prior shared resource version %s has something downloaded. Checking for files to copy to new version. %s",
                            priorSharedResource.getLocalStorageId(), _sharedResource.getLocalStorageId());
                        
                        ManifestJsonDescriptor priorManifestJsonDescriptor = priorSharedResource.getManifestJson();
                        // When the prior version's manifest is not held in memory, it is parsed
                        // from manifest.json under that version's root directory.
                        if (priorManifestJsonDescriptor == null)
                        {
                            final String basePath = priorSharedResource.getRoot().getAbsolutePath();
                            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse of old version of shared resource \"%s\" at path \"%s\"", priorSharedResource.getId(), basePath);

                            File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
                            InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
                            priorManifestJsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
                        }

                        // The map is keyed by MD5, so two prior resources with the same hash
                        // collapse to the last one seen.
                        HashMap<String, Resource> priorResourceMap = new HashMap<String, Resource>();
                        for (Resource priorResource : priorManifestJsonDescriptor.resources.values()) {
                            priorResourceMap.put(priorResource.md5, priorResource);
                        }

                        // The source trim is computed the same way as the destination trim, but
                        // from the prior version's own manifest href.
                        final int hrefSourceFrontTrim = priorSharedResource.getManifestJsonHref().length() - 1;
                        // The |= keeps wasFileCopied true once any version reports a copy, and the
                        // later versions are still processed.
                        wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(priorSharedResource, priorResourceMap, hrefSourceFrontTrim, _sharedResource, resources, hrefDestinationFrontTrim);
                    }
                }
                catch (final Exception e)
                {
                    // Copying files from the old version is best effort, so swallow the exception and continue on.
                    DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to copy files from shared resource \"%s\"", priorSharedResource.getId());
                }
                finally
                {
                    _purgeManager.unregisterPurgeBlocker(priorSharedResource, this, false, false);
                }
            }
            
            if (wasFileCopied)
            {
                // The stored size is recalculated only when at least one file was copied into this
                // version.
                _purgeManager.updatePurgeableSize(_sharedResource);
            }
        }
        else
        {
            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Couldn't find any prior versions of the shared resource to copy files from: %s", _sharedResourceId);
        }

        // One empty header list is shared by every download request.
        final List<NameValuePair> headers = new ArrayList<NameValuePair>();

        // The queue orders resources by Resource's own comparison, so polling hands them out in
        // that order. An empty manifest makes the first poll return null, and nothing is queued.
        final PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);

        Resource resource = prioritizedResources.poll();
        while(resource != null)
        {
            final String sharedResourceUrl = _settingsService.createDeliveryUrl(resource.href);
            final String source = resource.href.substring(hrefDestinationFrontTrim);

            // Each resource is recorded before its download starts, so getOperationProgress can
            // map a task's source back to its manifest length.
            _validResources.put(source, resource);
            // Each download gets the shared resource's temp and final roots, the trimmed source
            // and the resource's MD5.
            prepareAndStartDownload(sharedResourceUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), source, resource.md5, headers, true);

            resource = prioritizedResources.poll();
        }
    }

    @Override
    protected boolean shouldDownload(final String source)
    {
        // There is no filtering: every source asked about here is downloaded.
        return true;
    }
    
    //endregion Abstract Methods

    //region Operation Overrides

    @Override
    public void doWork()
        throws Throwable
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning download for shared resource: %s", _sharedResourceId);
        super.doWork();
    }

    @Override
    public boolean cancel()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Cancelling download for shared resource: %s", _sharedResourceId);
        return super.cancel();
    }

    @Override
    public boolean pause()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Pausing download for shared resource: %s", _sharedResourceId);
        return super.pause();
    }

    @Override
    public boolean resume()
    {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Resuming download for shared resource: %s", _sharedResourceId);
        return super.resume();
    }

    @Override
    protected void onOperationSuccess()
    {
        // Marks the resources part downloaded, which the primaryDownload item of
        // SharedResourceDownloadOperationList checks to decide whether this operation is still
        // needed.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON_RESOURCES);

        try
        {
            _sharedResource.persist();
        }
        catch (final SQLException e)
        {
            // A persist failure is logged rather than rethrown, so the success handler still
            // finishes and logs success.
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist resources download flag for shared resource: %s", _sharedResourceId);
        }

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure()
    {
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected OperationProgress getOperationProgress(final HashMap<File, DpsDownloadTask> pendingDownloads)
    {
        // Sums the manifest lengths of the pending tasks. For example, two pending tasks whose
        // resources have lengths 100 and 250 give 350. Tasks with no recorded source are skipped
        // silently, and sources missing from _validResources are logged and skipped.
        int maxProgress = 0;

        for (final DpsDownloadTask task: pendingDownloads.values())
        {
            // Use the task to find the matching download source
            final String source = _taskToSourceMap.get(task);
            if (source != null)
            {
                final Resource resource = _validResources.get(source);
                if (resource != null)
                {
                    maxProgress += resource.length;
                }
                else
                {
                    DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", source);
                }
            }
        }

        return new FileListDownloadProgress(maxProgress);
    }
    
    //endregion Operation Overrides

    //region Operation Methods

    @Override
    public String getThreadDescription()
    {
        return _sharedResourceId;
    }

    //endregion Operation Methods
}

/*
 * Downloads the files listed in a dynamic content item's manifest, on top of the file-list
 * download base class. The constructor captures the manifest's resource map, the delivery URL of
 * the manifest and whether the content is a legacy-format article. The resource map then does two
 * jobs: shouldDownload filters hrefs against it, and getOperationProgress sums the manifest
 * lengths of pending tasks to get the maximum progress. Subclasses start each file through the
 * prepareAndStartDownload overloads, which pass the manifest delivery URL along with the href.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.FileListDownloadProgress;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

abstract public class AbstractDynamicContentDownloadOperation extends FileListDownloadOperation {

	protected final DynamicContent _dynamicContent;
	protected final String _dynamicContentId;
	protected final String _dynamicContentClass;
	protected final Map<String, Resource> _validResources;
	private final String _manifestDownloadUrl;
	private final boolean _isLegacyArticle;

	public AbstractDynamicContentDownloadOperation(DynamicContent content, DownloadTaskProgressListener listener, DpsDownloadManager downloadManager,
											   ThreadUtils threadUtils, BackgroundExecutor backgroundExecutor, SettingsService settingsService, boolean isHighPriorityOperation) throws IOException {

		super(isHighPriorityOperation, content.getTempRoot(), content.getRoot(), listener, downloadManager, threadUtils, backgroundExecutor, settingsService);
		_dynamicContent = content;
		_dynamicContentId = content.getId();
		_dynamicContentClass = content.getClass().getSimpleName();
		DynamicContentManifestDescriptor manifestCopy = _dynamicContent.getManifest();
		// Null when the content has no manifest; shouldDownload then accepts every href, and
		// progress totals come to zero because no pending task can match a resource.
		_validResources = manifestCopy == null ? null : manifestCopy.resources;
		_manifestDownloadUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());
		// The cast runs only after the instanceof check succeeds, so non-article content is simply
		// marked as not legacy.
		_isLegacyArticle = content instanceof Article && ((Article)_dynamicContent).isLegacyFolioFormat();
	}

	@Override
	protected Purgeable getPurgeable() {
		return _dynamicContent;
	}

	@Override
	protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
		FileListDownloadProgress progress;
		// Legacy-format articles report no progress object at all, so no maximum is computed for
		// them.
		if (_isLegacyArticle) {
			progress = null;
		} else {
			// Example: two pending tasks whose hrefs map to resources of length 1000 and 500 give
			// a maximum of 1500. A task with no recorded source is skipped silently, and a task
			// whose href is not in the manifest logs a warning and adds nothing.
			int maxProgress = 0;
			for (DpsDownloadTask task : pendingDownloads.values()) {
				String href = _taskToSourceMap.get(task);
				if (href != null) {
					Resource resource = _validResources == null ? null : _validResources.get(href);
					if (resource != null) {
						maxProgress += resource.length;
					} else {
						DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, "Failed to find a matching resource in the manifest resource list. This resource will not contribute to maximum download progress. %s", href);
					}
				}
			}
			progress = new FileListDownloadProgress(maxProgress);
		}
		return progress;
	}

	protected final DpsDownloadTask prepareAndStartDownload(Resource resourceToDownload, boolean isHighPriority) throws IOException {
		// A null resource returns null without starting any download.
		return resourceToDownload == null ? null : prepareAndStartDownload(resourceToDownload.href, resourceToDownload.md5, isHighPriority);
	}

	protected final DpsDownloadTask prepareAndStartDownload(String href, String md5, boolean isHighPriority) throws IOException {
		// A null href likewise yields null; otherwise the base-class overload gets the manifest's
		// delivery URL, the href and the expected md5.
		return href == null ? null : prepareAndStartDownload(_manifestDownloadUrl, href, md5, isHighPriority);
	}

	@Override
	protected boolean shouldDownload(String href) {
		// An href is downloaded only if it is a key of the manifest's resource map.
		return _validResources == null /* without a manifest every source is allowed */ || _validResources.containsKey(href);
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}
}

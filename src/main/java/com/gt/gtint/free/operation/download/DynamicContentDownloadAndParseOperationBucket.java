/*
 * Coordinates the work needed to make one dynamic content usable, through two bucket items. One
 * starts the content's download-and-parse operation list when the content is not installed or not
 * parsed. The other starts a shared-resources download when the manifest JSON needs an update, or
 * when a shared resource's latest version is not installed. While the second item runs, this
 * bucket registers itself as a purge blocker on those shared resources and records them in
 * _sharedResources, keyed by entity id. triggerCompletion releases every recorded blocker. All
 * access to the map is synchronized on the map itself.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.FileListDownloadProgress;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationBucket;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.SharedResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DynamicContentDownloadAndParseOperationBucket extends OperationBucket {
	@Inject OperationFactory _operationFactory;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;

	/**
	 * Records each shared resource this bucket has registered as a purge blocker, keyed by entity
	 * id, so that triggerCompletion can release them. A second entry for the same id replaces the
	 * first.
	 */
	private final Map<String, SharedResource> _sharedResources = new HashMap<>();
	/**
	 * Only ever added to; whether it is empty decides if the shared-resource item must run.
	 */
	private final List<SharedResource> _resourcesToDownload = new ArrayList<>();

	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final boolean _isPrefetch;

	public DynamicContentDownloadAndParseOperationBucket(CollectionElement collectionElement, DynamicContent dynamicContent, boolean isPrefetch) {
		super();
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_isPrefetch = isPrefetch;
	}

	@Override
	protected OperationBucketItem[] getItems() {
		OperationBucketItem downloadAndParse = new OperationBucketItem() {
			/**
			 * Needed whenever the dynamic content is not installed or not parsed yet.
			 */
			@Override
			public boolean needsToPerformOperation() {
				return !_dynamicContent.isInstalled() || !_dynamicContent.isParsed();
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
				Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationList(_dynamicContent, _collectionElement, listener, _isPrefetch);
				op.start();

				return op;
			}
		};

		OperationBucketItem sharedResourceDownloadAndParse = new OperationBucketItem() {
			// Attached in submitOperation to the shared-resources list's work-done signal.
			private final Signal.Handler<Operation<OperationProgress>> _workDoneHandler = new Signal.Handler<Operation<OperationProgress>>() {
				@Override
				public void onDispatch(Operation<OperationProgress> operation) {
					ManifestJsonDescriptor descriptor = _dynamicContent.getManifestJson();
					if (descriptor != null) {
						// The update(false) call is made only for entries whose latest version is
						// already installed.
						for (DynamicContentSharedResource dcsr : _dynamicContent.getManifestJson().sharedResourcesMap.values()) {
							SharedResource sharedResource = dcsr.getSharedResource().getLatest();
							if ((sharedResource != null) && sharedResource.isInstalled()) {
								dcsr.getSharedResource().update(false);
							}
						}
					}

					// register blockers for shared resources that were downloaded, if any.
					List<SharedResource> sharedResources = ((SharedResourcesDownloadOperationList) operation).getSharedResources();
					synchronized (_sharedResources) {
						for (SharedResource sharedResourceToDownload : sharedResources) {
							// The new version is blocked before the replaced one is released, so
							// the id always has a blocker. For example, with v1 mapped and v2
							// returned, v2 is blocked and v1 is then unblocked. If the same object
							// comes back, nothing is released.
							SharedResource prev = _sharedResources.put(sharedResourceToDownload.getEntityId(), sharedResourceToDownload);
							_purgeManager.registerPurgeBlocker(sharedResourceToDownload, DynamicContentDownloadAndParseOperationBucket.this, false);
							if ((prev != null) && (prev != sharedResourceToDownload)) {
								_purgeManager.unregisterPurgeBlocker(prev, DynamicContentDownloadAndParseOperationBucket.this, false, false);
							}
						}
					}
				}
			};

			@Override
			public boolean needsToPerformOperation() {
				// A pending manifest JSON update forces this item to run, even when prefetching.
				if (_sharedResourceUtils.shouldUpdateManifestJson(_dynamicContent)) {
					return true;
				}

				// When prefetching, the scan below is skipped, so no purge blockers are registered
				// here.
				if (_isPrefetch) {
					return false;
				}

				synchronized (_sharedResources) {
					ManifestJsonDescriptor manifestJsonDescriptor = _dynamicContent.getManifestJson();
					Map<Resource, DynamicContentSharedResource> sharedResourcesMap = manifestJsonDescriptor.sharedResourcesMap;
					for (DynamicContentSharedResource sharedResourceEntity : sharedResourcesMap.values()) {
						UnversionedReference<SharedResource> sharedResourceRef = sharedResourceEntity.getSharedResource();
						SharedResource latest = sharedResourceRef.getLatest();
						// A resource whose latest version is not known yet has nothing to block or install.
						if (latest == null) {
							continue;
						}

						// block purging of every shared resource of this content, not only the missing ones
						_purgeManager.registerPurgeBlocker(latest, DynamicContentDownloadAndParseOperationBucket.this, false);

						if (!latest.isInstalled()) {
							_resourcesToDownload.add(latest);
						}

						_sharedResources.put(latest.getEntityId(), latest);
					}
				}
				// For example, three resources with one not installed give one entry, so the item
				// runs.
				return !_resourcesToDownload.isEmpty();
			}

			@Override
			public Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener listener) throws Exception {
				OperationList sharedResourcesDownloadOperation = _operationFactory.createDynamicContentSharedResourcesDownloadOperationList(_dynamicContent, _collectionElement, listener, _isPrefetch);
				// The handler is added before start, so it is in place whenever the list reports
				// work done.
				sharedResourcesDownloadOperation.getWorkDoneSignal().add(_workDoneHandler);
				sharedResourcesDownloadOperation.start();

				return sharedResourcesDownloadOperation;
			}
		};

		OperationBucketItem[] items = new OperationBucketItem[] { downloadAndParse, sharedResourceDownloadAndParse };

		return items;
	}

	@Override
	protected FileListDownloadProgress getInitialDownloadProgress() {
		return null;
	}

	@Override
	protected void onOperationSuccess() {
	}

	@Override
	protected void onOperationFailure() {
	}

	/**
	 * The map itself is returned, not a copy, and the lock covers only the return. A caller
	 * iterating it must synchronize on it.
	 */
	public Map<String, SharedResource> getSharedResources() {
		synchronized (_sharedResources) {
			return _sharedResources;
		}
	}

	@Override
	protected void triggerCompletion() throws OperationException {
		try {
			// The finally block releases the purge blockers even when the base completion throws.
			super.triggerCompletion();
		} finally {
			synchronized (_sharedResources) {
				for (SharedResource sharedResource : _sharedResources.values()) {
					_purgeManager.unregisterPurgeBlocker(sharedResource, this, false, false);
				}
			}
		}
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}
}

package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;

import java.io.IOException;

/**
 * Runs three steps for one dynamic content item: download the manifest XML, parse it, then
 * download and parse the content. When prefetching, only the two manifest steps can run.
 */
public class DynamicContentDownloadAndParseOperationList extends OperationList {
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener;
	private final OperationFactory _operationFactory;
	private final String _dynamicCardClass;
	private final String _dynamicContentId;
	private final boolean _isPrefetch;

	public DynamicContentDownloadAndParseOperationList(DynamicContent dynamicContent, CollectionElement collectionElement, FileListDownloadOperation.DownloadTaskProgressListener listener, boolean isPrefetch, OperationFactory factory) {
		super();
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		// The simple class name and id are captured once at construction, for the cancel, pause
		// and resume log lines, for example "Article" plus the content id.
		_dynamicCardClass = dynamicContent.getClass().getSimpleName();
		_dynamicContentId = dynamicContent.getId();
		_progressListener = listener;
		_isPrefetch = isPrefetch;
		_operationFactory = factory;
	}

	@Override
	protected OperationListItem[] getItems() {
		OperationListItem manifestDownload = new OperationListItem() {
			/**
			 * Always needs to be run if the manifest XML isn't downloaded yet.
			 */
			@Override
			public boolean needsToPerformOperation() {
				return !_dynamicContent.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws IOException, DoubleStartException {
				// The manifest is fetched against the collection this element belongs to.
				Operation operation = _operationFactory.createManifestXmlDownload(_dynamicContent, _collectionElement.getCollection());
				operation.start();
				return operation;
			}
		};

		OperationListItem manifestParse = new OperationListItem() {
			/**
			 * Needs to be run if the manifest isn't parsed yet, unless the content is an article in the legacy folio format.
			 */
			@Override
			public boolean needsToPerformOperation() {
				boolean needsToPerformOperation = (_dynamicContent.getManifest() == null);

					if (_dynamicContent instanceof Article) {
						// The &= keeps the null-manifest condition, so a legacy folio article
						// never parses, and other content parses only when no manifest exists.
						needsToPerformOperation &= !((Article) _dynamicContent).isLegacyFolioFormat();
					}
				return needsToPerformOperation;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException {
				Operation operation = _operationFactory.createManifestXmlParse(_dynamicContent);
				operation.start();
				return operation;
			}
		};

		OperationListItem articleDownloadAndParse = new OperationListItem() {
			/**
			 * Unless prefetching, needs to be run if the pre-downloaded assets aren't downloaded or the content is not parsed
			 */
			@Override
			public boolean needsToPerformOperation() {
				return !_isPrefetch && (!_dynamicContent.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS) || !_dynamicContent.isParsed());
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws IOException, DoubleStartException {
				Operation operation = _operationFactory.createDynamicContentDownloadAndParse(_dynamicContent, _progressListener);
				operation.start();

				return operation;
			}
		};

		// The order follows the dependencies: the XML is downloaded before it is parsed, and the
		// content step comes last.
		return new OperationListItem[] { manifestDownload, manifestParse, articleDownloadAndParse };

	}
	/**
	 * For bookkeeping purposes, this method overrides the base class' implementation and logs information about the canceled
	 * OperationList.
	 */
	@Override
	public boolean cancel() {
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
		return super.cancel();
	}

	/**
	 * For bookkeeping purposes, this method overrides the base class' implementation and logs information about the paused
	 * OperationList.
	 */
	@Override
	public boolean pause() {
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Pausing download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
		return super.pause();
	}

	/**
	 * For bookkeeping purposes, this method overrides the base class' implementation and logs information about the resumed
	 * OperationList.
	 */
	@Override
	public boolean resume() {
		DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Resuming download and parse OperationList for %s: %s", _dynamicCardClass, _dynamicContentId);
		return super.resume();
	}

	@Override
	public String getThreadDescription() {
		return _dynamicContent.getId();
	}
}

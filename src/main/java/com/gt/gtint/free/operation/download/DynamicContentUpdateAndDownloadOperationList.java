/*
 * Brings one dynamic content of a collection up to date, then makes it available, through two
 * operation-list items. The first item starts an update operation list when the content is a
 * shell, or is an article that ArticleViewUtils says needs an update for the collection. The
 * second item starts a DynamicContentDownloadAndParseOperationBucket, unless the content is
 * already installed and parsed with every shared resource's current version installed. Unentitled
 * content is skipped when prefetching. The injected fields must be set before getItems' checks
 * run.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;

import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

public class DynamicContentUpdateAndDownloadOperationList extends OperationList {
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject OperationFactory _operationFactory;

	private final Collection _collection;
	private final CollectionElement _collectionElement;
	private final DynamicContent _dynamicContent;
	private final boolean _isPrefetch;

	public DynamicContentUpdateAndDownloadOperationList(Collection collection, CollectionElement collectionElement, DynamicContent dynamicContent, boolean isPrefetch) {
		super();

		_collection = collection;
		_collectionElement = collectionElement;
		_dynamicContent = dynamicContent;
		_isPrefetch = isPrefetch;
	}

	@Override
	protected OperationListItem[] getItems() {
		OperationListItem update = new OperationListItem() {
			/**
			 * Needed when the dynamic content is a shell, or is an article that needs an update within the collection.
			 */
			@Override
			public boolean needsToPerformOperation() {
				// Since && binds tighter than ||, a shell always needs the update, whatever its
				// type.
				return _dynamicContent.isShell() || (_dynamicContent instanceof Article) && _articleViewUtils.needsUpdateOperation((Article) _dynamicContent, _collection);
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
				Operation op = _operationFactory.createDynamicContentUpdateOperationList(_dynamicContent, _collection);
				op.start();

				return op;
			}

		};

		OperationListItem downloadAndParse = new OperationListItem() {
			/**
			 * Skipped when prefetching unentitled content; otherwise needed if the content isn't installed or parsed, or if any
			 * of its shared resources isn't installed.
			 */
			@Override
			public boolean needsToPerformOperation() {
				boolean needsToPerformOperation = true;

				// Prefetching never downloads unentitled content, whatever its install state.
				if (_isPrefetch && !_dynamicContent.isEntitled()) {
					needsToPerformOperation = false;
				} else if (_dynamicContent.isInstalled() && _dynamicContent.isParsed()) {
					List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
					for (DynamicContentSharedResource contentSharedResource : contentSharedResources) {
						// This check uses the current version of each shared resource, not the
						// latest.
						SharedResource sharedResource = contentSharedResource.getSharedResource().getCurrent();
						if (!sharedResource.isInstalled()) {
							// One uninstalled shared resource is enough to rerun the whole bucket,
							// which itself decides which of its parts are needed.
							return true;
						}
					}

					// This point is reached only when the content is installed and parsed and
					// every current shared resource is installed.
					needsToPerformOperation = false;
				}

				return needsToPerformOperation;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException {
				// The prefetch flag passes through, so the bucket also limits its shared-resource
				// scan when prefetching.
				Operation op = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(_dynamicContent, _collectionElement, _isPrefetch);
				op.start();

				return op;
			}
		};

		return new OperationListItem[] { update, downloadAndParse };
	}
}

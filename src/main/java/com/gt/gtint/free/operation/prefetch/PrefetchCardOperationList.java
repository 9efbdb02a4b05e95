/*
 * Prefetches a card's content in three staged items. Stage one refreshes the card's element when
 * it is a shell Collection. Stage two refreshes offers. Stage three updates or downloads the first
 * visible child. Each needsToPerformOperation both decides whether to run and records state that
 * later code reads: _cardElementName for logging, _isShellCollection for stage two, and
 * _visibleChildCollectionElement for stage three's submitOperation. The stages therefore rely on
 * being checked in array order, and on each check running before its submit. When the list
 * finishes as COMPLETED, it requests a shared-resource update check for the collection that
 * matters to the card.
 */
package com.gt.gtint.free.operation.prefetch;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationList;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.OperationTaskType;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.operation.update.CollectionSharedResourceUpdateCheckOperationCreator;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.io.FileNotFoundException;

public class PrefetchCardOperationList extends OperationList
{

	private final OperationFactory _operationFactory;
	private final Card _card;
	/**
	 * The value of hashCode() at construction is cached and prefixed to every log line, so
	 * messages from one list can be told apart.
	 */
	private final int _hashCode;
	/**
	 * Written by stage one and read by stage two. It stays false when the card's element is not a
	 * Collection.
	 */
	private boolean _isShellCollection = false;
	/**
	 * Chosen by stage three's check and dereferenced by its submitOperation. A null value means
	 * there is no visible child to prefetch.
	 */
	private CollectionElement _visibleChildCollectionElement = null;
	private String _cardElementName = null;

	public PrefetchCardOperationList(final Card card, final OperationFactory operationFactory)
	{
		_card = card;
		_operationFactory = operationFactory;
		_hashCode = hashCode();
	}

	@Override
	protected OperationListItem[] getItems()
	{
		final OperationListItem refreshShellCollection = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				boolean needToPerform = false;
				final ContentElement element = _card.getContentElement();
                // This is the only place the name is set, so later stage logs print null if this
                // check has not run.
                _cardElementName = element.getName();
				if (element instanceof Collection)
				{
					_isShellCollection = element.isShell();
                    if (!_isShellCollection)
                        DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a shell. Not refreshing.", _hashCode, _cardElementName);
					// Stage one runs only for a shell Collection. For example, a non-shell
					// Collection or any Article returns false here.
					needToPerform = _isShellCollection;
				}
				else
				{
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Element is not a Collection. Element is a %s. Not refreshing.", _hashCode, _cardElementName, element.getClass().getSimpleName());
				}
				return needToPerform;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException
			{
				DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 1: Refreshing shell Collection \"%s\"", _hashCode, _cardElementName, _cardElementName);
				return _card.getContentElement().refresh();
			}
		};

		final OperationListItem refreshCollectionOffers = new OperationListItem()
		{

			@Override
			public boolean needsToPerformOperation()
			{
				boolean needToPerform = true;
				// Shell collections always go to stage two. Anything else qualifies only if it is
				// a Collection that opens to CONTENT_VIEW. For example, a non-shell Article yields
				// false.
				if (!_isShellCollection)
				{
					final ContentElement element = _card.getContentElement();
					final boolean isCollectionContentOpening = element instanceof Collection && ((Collection)element).getOpenTo() == Collection.OpenTo.CONTENT_VIEW;
					if (!isCollectionContentOpening)
					{
						needToPerform = false;
						DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Not refreshing offers. We only refresh offers on shell Collections or Collections that open to content.", _hashCode, _cardElementName);
					}
				}
				return needToPerform;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException
			{
				final ContentElement<?> element = _card.getContentElement();
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 2: Refreshing shell Collection offers \"%s\"", _hashCode, _cardElementName, element.getName());
				return element.refreshOffers();
			}
		};

		final OperationListItem prefetchVisibleChildElement = new OperationListItem()
		{
			@Override
			public boolean needsToPerformOperation()
			{
				final ContentElement cardContentElement = _card.getContentElement();
				if (cardContentElement instanceof Collection)
				{
					final Collection collection = (Collection)cardContentElement;
					final boolean isCollectionContentOpening = collection.getOpenTo() == Collection.OpenTo.CONTENT_VIEW;
					// A collection that opens to content shows its first viewable element, taken
					// from the leading chunk. That choice becomes null when the chunk is missing
					// or empty.
					if (isCollectionContentOpening)
					{
                        final ISignalingPagedChunk leadingChunk = collection.getLeadingChunk();
                        _visibleChildCollectionElement = leadingChunk != null && !leadingChunk.isEmpty() ? leadingChunk.getViewableElement(0) : null;
					}
					else
					{
						// For collections that do not open to content, and for non-collection
						// elements, the visible child is the card's own collection element.
						_visibleChildCollectionElement = _card.getCollectionElement();
					}
				}
				else
				{
					_visibleChildCollectionElement = _card.getCollectionElement();
				}

				if (_visibleChildCollectionElement != null)
				{
					final ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
					if (visibleChildContentElement instanceof Article)
					{
						final Article article = (Article)visibleChildContentElement;
						// A non-shell article with a downloaded and parsed manifest is skipped
						// only if every shared resource's latest version has manifest JSON and its
						// JSON part downloaded. The first resource failing any of these checks
						// triggers the stage. A shell article, or one whose manifest is missing,
						// also triggers it.
						if (!article.isShell() && article.isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML) && article.getManifest() != null)
						{
							for (DynamicContentSharedResource dcsr : article.getSharedResources())
							{
								final SharedResource sharedResource = (SharedResource)dcsr.getSharedResource().getLatest();
								if (sharedResource == null || sharedResource.getManifestJson() == null || !sharedResource.isDownloaded(SharedResource.DownloadPart.JSON))
									return true;
							}
							DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Article is updated and the manifest(s) are downloaded and parsed. Doing nothing. \"%s\"", _hashCode, _cardElementName, article.getName());
							return false;
						}
						else
						{
							return true;
						}
					}
					else if (visibleChildContentElement.isShell())
					{
						return true;
					}
					else
					{
                        DpsLog.v(DpsLogCategory.PREFETCH,
                                "%d(%s) Stage 3: Not downloading anything for initial visible %s \"%s\". We only process Articles or shell Collections in this stage.",
                                _hashCode, _cardElementName, visibleChildContentElement.getClass().getSimpleName(), visibleChildContentElement.getName());
						return false;
					}
				}
                DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: We do not have a visible collection element. Doing nothing.", _hashCode, _cardElementName);
				return false;
			}

			@Override
			public Operation<OperationProgress> submitOperation() throws DoubleStartException, FileNotFoundException
			{
				Operation operation;
				// This relies on needsToPerformOperation having just set
				// _visibleChildCollectionElement to a non-null value.
				final ContentElement visibleChildContentElement = _visibleChildCollectionElement.getContentElement();
				if (visibleChildContentElement instanceof Article)
				{
					final Article article = (Article)_visibleChildCollectionElement.getContentElement();
					DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Updating, downloading manifest(s), and/or parsing manifest(s) for article \"%s\"", _hashCode, _cardElementName, article.getName());
					operation = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(_visibleChildCollectionElement.getCollection(), _visibleChildCollectionElement, article, true);

				}
				else
				{
                    DpsLog.v(DpsLogCategory.PREFETCH, "%d(%s) Stage 3: Refreshing first item in the Collection. It is a shell \"%s\".", _hashCode, _cardElementName, visibleChildContentElement.getName());
					operation = visibleChildContentElement.refresh();
				}
				// Unlike stages one and two, this stage resumes its operation here before
				// returning it.
				operation.resume();
				return operation;

			}
		};

		// The array order fixes the stage order that the shared fields depend on.
		return new OperationListItem[]{refreshShellCollection, refreshCollectionOffers, prefetchVisibleChildElement};
	}

	@Override
	protected void triggerCompletion() throws OperationException
	{
		// Base completion runs first so that getState reflects the final outcome. A failed or
		// cancelled list requests no update check.
		super.triggerCompletion();
		if (getState() == OperationState.COMPLETED)
		{
			final ContentElement cardContentElement = _card.getContentElement();
			final Collection sharedResourceCollection;
			// A content-view collection card checks its own collection. Otherwise the check uses
			// the collection holding the card's element, or none if the card has no collection
			// element.
			if (cardContentElement instanceof Collection && ((Collection)cardContentElement).getOpenTo() == Collection.OpenTo.CONTENT_VIEW)
			{
				sharedResourceCollection = (Collection)cardContentElement;
			}
			else
			{
				sharedResourceCollection = _card.getCollectionElement() != null ? _card.getCollectionElement().getCollection() : null;
			}

			if (sharedResourceCollection != null)
			{
				_operationManager.requestOperation(OperationTaskType.COLLECTION_SHARED_RESOURCE_UPDATE_CHECK, sharedResourceCollection, new CollectionSharedResourceUpdateCheckOperationCreator(sharedResourceCollection, _operationFactory), false);
			}
		}
	}
}

/*
 * Holds what an article download needs: task type, collection element, article and operation are
 * fixed, while the viewable index stays writable and a state-changed handler may be set once.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.signal.Signal;

class ArticleDownloadRequest {

	public final ArticleDownloadFutureTask.DownloadTaskType type;
	public final CollectionElement collectionElement;
	public final Article article;

	/**
	 * Index of this element within the article itself.
	 */
	public volatile int viewableIndex;
	public final Operation<OperationProgress> operation;

	private Signal.Handler<Operation<OperationProgress>> stateChangedHandler;

	public ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType type, CollectionElement collectionElement, Article article, int viewableIndex, Operation<OperationProgress> operation) {
		this.type = type;
		this.collectionElement = collectionElement;
		this.article = article;
		this.viewableIndex = viewableIndex;
		this.operation = operation;
	}

	public void setStateChangedHandler(Signal.Handler<Operation<OperationProgress>> handler) {
		// A second non-null assignment throws, so the handler can be neither replaced nor cleared;
		// a first call with null does not count as setting it.
		if (stateChangedHandler != null) {
			throw new IllegalStateException("Only set the state changed handler once");
		}
		stateChangedHandler = handler;
	}
}

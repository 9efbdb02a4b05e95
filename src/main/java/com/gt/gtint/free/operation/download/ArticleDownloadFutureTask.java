/*
 * FutureTask whose callable resumes the request's operation, waits for it to finish and returns
 * that operation. clone builds a fresh task around the same request, because a FutureTask runs
 * only once.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ArticleDownloadFutureTask extends FutureTask<Operation<OperationProgress>> implements Cloneable {

	public static enum DownloadTaskType {
		ARTICLE
	}

	public final ArticleDownloadRequest request;

	private ArticleDownloadFutureTask(ArticleDownloadRequest request, Callable<Operation<OperationProgress>> callable) {
		super(callable);
		this.request = request;
	}

	@Override
	public String toString() {
		// Produces text such as "[article:id, articleIndex:3.2, type:ARTICLE]", where the index is
		// the chunk id followed by the viewable index.
		return "[article:" + request.article.getId() + ", articleIndex:" + request.collectionElement.getChunkId() + "." + request.viewableIndex + ", type:" + request.type + "]";
	}

	public static ArticleDownloadFutureTask create(final ArticleDownloadRequest request) {

		final Callable<Operation<OperationProgress>> callable = new Callable<Operation<OperationProgress>>() {
			@Override
			public Operation<OperationProgress> call() throws Exception {
				try {
					request.operation.resume();
					// An interrupt while waiting is caught, and the operation is returned whether
					// or not it has completed.
					request.operation.waitForCompletion();
				} catch (InterruptedException e) {
				}
				return request.operation;
			}
		};
		return new ArticleDownloadFutureTask(request, callable);
	}

	@Override
	public ArticleDownloadFutureTask clone() {
		return create(this.request);
	}
}

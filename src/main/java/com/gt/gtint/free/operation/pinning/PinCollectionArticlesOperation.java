/*
 * Pins a collection by queuing a download for every Article in its chunks and then blocking until
 * all of those downloads are done. Each Article also gets a purge blocker. While Articles are
 * queued, the chunks act as a download blocker on the download manager, and that blocker is lifted
 * only after the completion handler is attached to each download. The handler counts finished
 * downloads down on a latch and turns completions into progress updates. A recoverable
 * distribution failure in any download destroys the remaining queue and marks this operation
 * FAILED. Pause and resume add and remove this operation as a blocker, and cancel purges the
 * downloads.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.collectionview.controller.CollectionScrollPositionManager;
import com.gt.gtint.free.collectionview.pinning.PinUtils;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.download.CollectionDownloadManager;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.ExceptionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class PinCollectionArticlesOperation extends Operation<OperationProgress> {

    @Inject
    PurgeManager _purgeManager;
    @Inject
    ExceptionUtils _exceptionUtils;
    @Inject
    PinUtils _pinUtils;
    private final FilteredCollection _collection;
    private final String _collectionId;
    private final CollectionDownloadManager _downloadManager;
    /**
     * Concurrent because the handler removes entries both from doWork and from each download's
     * removed signal. A successful removal is the single point that counts a download toward the
     * latch.
     */
    private final Map<Operation, Article> _pendingDownloadOperations = new ConcurrentHashMap<>();
    /**
     * Null until doWork has queued every Article, then sized to the number of pending downloads.
     * It is volatile because the handler, which may run on other threads, reads it.
     */
    private volatile CountDownLatch _latch = null;
    private PinOperationProgress _pinProgress = null;
    /**
     * Set at most once, so purgeAndDestroy runs only for the first recoverable failure. It also
     * serves as the monitor that makes the failure check-and-set atomic.
     */
    private AtomicBoolean _aborted = new AtomicBoolean(false);

    private final Signal.Handler<Operation<OperationProgress>> _downloadOperationRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            OperationState state = operation.getState();
            switch (state) {
                case FAILED:
                    Throwable throwable = operation.getThrowable();
                    if (throwable instanceof IOException) {
                        // IOExceptions are translated first so that the recoverability check below
                        // can classify network errors as DistributionExceptions.
                        throwable = _exceptionUtils.convertIOException((IOException) throwable);
                    }
                    synchronized (_aborted) {
                        if (throwable instanceof DistributionException &&
                                _pinUtils.isRecoverableException((DistributionException) throwable)) {
                            if (!_aborted.getAndSet(true)) {
                                // Upon recoverable connection error, purge and destroy all remaining downloads in the queue.
                                _downloadManager.purgeAndDestroy();
                            }
                        }

                        // Only the first failing download's throwable is recorded; later failures
                        // leave the existing FAILED state untouched.
                        if (getState() != OperationState.FAILED) {
                            setState(OperationState.FAILED, throwable);
                        }
                    }
                    // fall through to log the state change
                case ACTIVE:
                case COMPLETED:
                case PAUSED:
                case CANCELLED:
                    // The lookup can return null once the entry has been removed, which is why the
                    // log below reads the id null-safely.
                    Article article = _pendingDownloadOperations.get(operation);
                    DpsLog.v(DpsLogCategory.PINNING, "Status of pin Operation changed to %s for Article %s", state, article == null ? null : article.getId());
                    break;
            }

            // Counted once per operation, even when the handler runs both directly and from the
            // removed signal.
            if (operation.isDone() && _pendingDownloadOperations.remove(operation) != null) {
                _latch.countDown();
                if (operation.getState() == OperationState.COMPLETED) {
                    // Progress is the max minus the downloads still outstanding, e.g. a max of 10
                    // with 7 left on the latch reports 3. Failed or cancelled downloads count down
                    // too but trigger no update.
                    _pinProgress.setCurrentProgress(_pinProgress.getMaxProgress() - _latch.getCount());
                    updateProgress(_pinProgress);
                }
            }
        }
    };

    public PinCollectionArticlesOperation(CollectionElement collectionElement, FilteredCollection collection, SignalFactory signalFactory) {
        super(false);
        _isCancelable = true;
        _isPausable = true;
        _collection = collection;
        _collectionId = _collection.getId();
        CollectionScrollPositionManager scrollPositionManager =
                new CollectionScrollPositionManager(collectionElement, collection, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING, signalFactory, false);
        // The download manager gets its own PINNING-mode scroll position manager, so pinning does
        // not share scroll state with any collection view.
        _downloadManager = new CollectionDownloadManager(collectionElement, false, scrollPositionManager, signalFactory);
    }

    @Override
    protected void doWork() throws Throwable {
        // Loop through chunks and queue purge blocks / Download Operations for contained Articles
        List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
        // Hold back the downloads until all Articles are queued
        _downloadManager.addDownloadBlocker(chunks, false);
        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> collectionElements = chunk.getElementsClone();
            // This index is reset for each chunk and advanced only by viewable elements, so the
            // first viewable element is 0. A non-viewable element reuses the previous index, or -1
            // when it comes first.
            int viewableIndex = -1;
            for (CollectionElement collectionElement : collectionElements) {
                checkForInterruption();

                if (collectionElement.isViewable()) {
                    viewableIndex++;
                }
                ContentElement contentElement = collectionElement.getContentElement();
                if (contentElement instanceof Article) {
                    Article article = (Article) contentElement;
                    _purgeManager.registerPurgeBlocker(article, _collection, true);
                    Operation operation = _downloadManager.requestArticleDownload(_collection, collectionElement, article, viewableIndex, true);
                    // If two Articles return the same operation, the map keeps one entry and the
                    // latch is sized one smaller.
                    _pendingDownloadOperations.put(operation, article);
                }
            }
        }
        checkForInterruption();

        // With no Articles the count is 0, and await returns at once.
        _latch = new CountDownLatch(_pendingDownloadOperations.size());
        _pinProgress = new PinOperationProgress(_pendingDownloadOperations.size());
        updateProgress(_pinProgress);

        for (Operation operation : _pendingDownloadOperations.keySet()) {
            operation.getRemovedSignal().add(_downloadOperationRemovedHandler);
            // The handler is called directly after registration so that downloads which finished
            // before it was attached are still counted. The map removal keeps a later signal
            // dispatch from counting them twice.
            _downloadOperationRemovedHandler.onDispatch(operation);
        }
        _downloadManager.removeDownloadBlocker(chunks);

        _latch.await();
    }

    @Override
    public boolean cancel() {
        boolean cancelled = false;
        if (super.cancel()) {
            // The queued downloads are destroyed only when the base class actually accepted the
            // cancel.
            _downloadManager.purgeAndDestroy();
            cancelled = true;
        }
        return cancelled;
    }

    @Override
    public boolean pause() {
        boolean paused = false;
        if (super.pause()) {
            // This operation is the blocker key, so resume must remove that same object to release
            // the downloads.
            _downloadManager.addDownloadBlocker(this, false);
            paused = true;
        }
        return paused;
    }

    @Override
    public boolean resume() {
        boolean resumed = false;
        if (super.resume()) {
            _downloadManager.removeDownloadBlocker(this);
            resumed = true;
        }
        return resumed;
    }

    @Override
    public String getThreadDescription() {
        return _collectionId;
    }
}

package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.collectionview.controller.CollectionScrollPositionManager;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.TaskQueue;
import com.gt.gtint.free.utils.concurrent.TaskScheduler;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * Collection download manager implementation, mapping article downloads to the collection dwell information
 * so that they can be prioritized by their distance from the focused index.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager
        implements TaskQueue<ArticleDownloadFutureTask> {
    // minimum time required in between refocuses
    private static final long DELAY_BETWEEN_RESCALE = 400L;

    @Inject
    OperationFactory _operationFactory;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    BackgroundExecutor _executor;

    private final CollectionElement _collectionElement;

    private final boolean _allowImmediateReprioritization;

    private final TaskScheduler<ArticleDownloadFutureTask> _downloadScheduler;
    private final CollectionScrollPositionManager _scrollPositionManager;

    // map of CollectionElement - > ArticleOperation relationships to handle duplication
    private final Map<CollectionElement, ArticleDownloadFutureTask> _pendingArticleTasks = new ConcurrentHashMap<>();
    // map of CollectionElement - > ArticleOperation relationships for operations that need to be cancelled
    private final Map<CollectionElement, ArticleDownloadFutureTask> _operationTasksToCancel = new ConcurrentHashMap<>();

    // treemap keyed by index -> priority
    private final TreeMap<Integer, ArticleDownloadFutureTask> _operationTree = new TreeMap<>();

    // current dwell information
    private volatile CollectionScrollPosition _scrollPosition = null;

    private final Set<Object> _downloadBlockers = new HashSet<>();

    // signal handler
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // Only the "scrollPosition" property matters here; changes to any other property are
            // ignored.
            if ("scrollPosition".equals(change.getPropertyName())) {
                CollectionScrollPosition oldDwell = (CollectionScrollPosition) change.getOldValue();
                // The new position is stored before the comparison because priority lookups and
                // distance checks read this field, whatever the focus index did.
                _scrollPosition = (CollectionScrollPosition) change.getNewValue();


                // Reprioritize only when the focus index moved. Both the old and the new value
                // must be non-null.
                if (oldDwell.getFocusIndex() != _scrollPosition.getFocusIndex()) {
                    // Runs the reprioritization on the UI thread after DELAY_BETWEEN_RESCALE (400
                    // ms).
                    _threadUtils.postOnUiThread(_reprioritizeRunnable, DELAY_BETWEEN_RESCALE, true);
                }
            }
        }
    };

    private final Runnable _reprioritizeRunnable = new Runnable() {
        @Override
        public void run() {
            // When pausing is not allowed, this whole pass does nothing. That includes the
            // cancellations queued by cancelDownloadRequest, which then never run.
            if (_allowImmediateReprioritization) {
                // pause first
                _downloadScheduler.pause();
                synchronized (CollectionDownloadManager.this) {
                    // if any articles aren't dwelled on for enough time, we need to cancel them so they don't act as blockers.
                    for (ArticleDownloadFutureTask task : _operationTasksToCancel.values()) {
                        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Cancelling article operation list task after dwell %s", task.request.article);


                        task.request.operation.cancel();
                        // The task is also removed from the tree here, so poll() cannot hand out a
                        // task that was just cancelled.
                        _operationTree.remove(task.request.viewableIndex);
                    }
                    _operationTasksToCancel.clear();
                }


                // Compare the running tasks with the currently highest priority task. If
                // the highest priority task has changed from what is currently running,
                // pause the operations for the currently running downloads and clear them
                // from the download queue. Otherwise, do nothing, and let them complete.
                Set<ArticleDownloadFutureTask> runningTasks = _downloadScheduler.getRunningTasks();
                // Only queued tasks are searched. Running tasks were already removed from the tree
                // by poll().
                Map.Entry<Integer, ArticleDownloadFutureTask> highestPriorityEntry = getHighestPriorityEntry();
                final ArticleDownloadFutureTask highestPriorityTask = highestPriorityEntry == null ? null : highestPriorityEntry.getValue();

                if (highestPriorityTask != null
                        && !runningTasks.isEmpty()) {
                    // True when the nearest queued task beats at least one running task on
                    // distance, or ties on distance with a lower type ordinal.
                    if (isTaskHigherPriority(highestPriorityTask, runningTasks)) {
                        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Clearing download task queue so we can reprioritize. We will pause the currently running operation.");
                        // Clear all running tasks and pause their operations; paused operations
                        // are rescheduled by their state change handler.
                        _downloadScheduler.clearRunningTasks();
                        // Pause any running operations
                        for (ArticleDownloadFutureTask task : runningTasks) {
                            // Pausing fires the PAUSED state handler, which cancels this future
                            // and schedules a clone. That puts the task back in the tree through
                            // add().
                            task.request.operation.pause();
                        }
                    } else {
                        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Not reprioritizing download operations. Highest priority task did not change.");
                    }
                } else {
                    DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Not reprioritizing download operations. Nothing to reprioritize.");
                }

                // While any blocker is held, the scheduler stays paused until
                // removeDownloadBlocker empties the set.
                if (_downloadBlockers.isEmpty()) {
                    _downloadScheduler.resume();
                }

            }
        }
    };

    public CollectionDownloadManager(CollectionElement collectionElement, boolean allowOperationPause, CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory) {
        super(signalFactory);

        // Injection must run before the scheduler is built, because _executor is an injected
        // field.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionElement = collectionElement;
        _allowImmediateReprioritization = allowOperationPause;
        _scrollPosition = scrollPositionManager.getScrollPosition();

        // One task at a time. This manager is the scheduler's queue, so the next task is always
        // chosen by poll().
        _downloadScheduler = new TaskScheduler<>(_executor, this, 1);
        _scrollPositionManager = scrollPositionManager;

        // This subscription is dropped while any download blocker is held and restored when the
        // last one is removed.
        _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
    }

    @Override
    public void addDownloadBlocker(Object blockingObject, boolean clearActiveOperations) {
        synchronized (_downloadBlockers) {
            // Only the first blocker unsubscribes and pauses. Since blockers are kept in a set,
            // adding the same object twice counts once and one remove clears it.
            if (_downloadBlockers.isEmpty()) {
                _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                _downloadScheduler.pause();
            }

            _downloadBlockers.add(blockingObject);
        }

        // Running operations are cancelled, so their state handlers drop them from the pending
        // map.
        if (clearActiveOperations) {
            final Set<ArticleDownloadFutureTask> tasks = _downloadScheduler.getRunningTasks();

            _downloadScheduler.clearRunningTasks();

            for (ArticleDownloadFutureTask task : tasks) {
                task.request.operation.cancel();
            }
        }
    }

    @Override
    public void removeDownloadBlocker(Object blockingObject) {
        synchronized (_downloadBlockers) {
            _downloadBlockers.remove(blockingObject);

            if (_downloadBlockers.isEmpty()) {
                _scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
                _downloadScheduler.resume();
            }
        }
    }

    @Override
    Entity getEntity() {
        return _collectionElement.getContentElement();
    }

    /**
     * The flag reflects requested operations that have not yet finished, not the queued tree.
     */
    private synchronized void updateHasPendingDownloads() {
        setHasPendingDownloads(!_pendingArticleTasks.isEmpty());
    }

    @Override
    public synchronized boolean add(ArticleDownloadFutureTask task) {
        ArticleDownloadRequest request = task.request;
        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Adding download for article:%s", request.article.getId());
        // One queued task per viewable index. A second task at the same index replaces the first
        // in the tree. Always returns true.
        _operationTree.put(request.viewableIndex, task);
        return true;
    }

    public synchronized void updateDownloadPriority() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Re-indexing download priorities");
        _downloadScheduler.pause();
        // The tree is cloned because every key may change, so it is rebuilt from the copy instead
        // of being edited while it is iterated.
        TreeMap<Integer, ArticleDownloadFutureTask> operationTreeToUpdate = (TreeMap<Integer, ArticleDownloadFutureTask>) _operationTree.clone();
        _operationTree.clear();
        CollectionScrollPosition collectionScrollPosition = _scrollPositionManager.getScrollPosition();
        for (Map.Entry<Integer, ArticleDownloadFutureTask> entry : operationTreeToUpdate.entrySet()) {
            ArticleDownloadFutureTask task = entry.getValue();
            String articleName = task.request.article.getName();
            // The index is looked up by article name. Two articles that resolve to the same index
            // leave only the later one in the tree.
            int viewableIndex = collectionScrollPosition.getViewablePosition(articleName);
            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Updating download viewable index from %d to %d for article %s", task.request.viewableIndex, viewableIndex,
                    articleName);
            // The request is updated as well, because the state handler removes the task from the
            // tree by this field.
            task.request.viewableIndex = viewableIndex;
            _operationTree.put(viewableIndex, task);
        }
        // The scheduler stays paused while any blocker is held.
        if (_downloadBlockers.isEmpty()) {
            _downloadScheduler.resume();
        }
    }

    public void purgeAndDestroy() {
        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Purging article download queue.");

        // The manager blocks itself and cancels running tasks. Only removeDownloadBlocker(this)
        // would lift this pause.
        addDownloadBlocker(CollectionDownloadManager.this, true);

        synchronized (this) {
            // clear queued tasks
            _operationTree.clear();
            _operationTasksToCancel.clear();

            // cancel pending tasks
            for (ArticleDownloadFutureTask pendingArticleTask : _pendingArticleTasks.values()) {
                // Cancelling may fire handlers that remove entries from _pendingArticleTasks. A
                // ConcurrentHashMap's values view tolerates removal during iteration.
                pendingArticleTask.request.operation.cancel();
            }
        }
    }

    @Override
    public synchronized ArticleDownloadFutureTask poll() {
        // The entry is removed as it is returned, so each queued task is handed out once.
        final Map.Entry<Integer, ArticleDownloadFutureTask> entry = getHighestPriorityEntry();
        ArticleDownloadFutureTask task;

        if (entry == null) {
            DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Start entry was null. No items remaining to download.");
            task = null;
        } else {
            task = entry.getValue();
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Next task article:%s, type:%s, index:%d", task.request.article.getId(), task.request.type, entry.getKey());
            _operationTree.remove(entry.getKey());
        }

        return task;
    }

    /**
     * Example: with focus 5, a task at 7 (distance 2) beats a running task at 2 (distance 3). An
     * empty set returns false.
     */
    private boolean isTaskHigherPriority(ArticleDownloadFutureTask task, Set<ArticleDownloadFutureTask> tasks) {
        // Using priority as the distance from the dwell index
        final int taskDistance = getTaskDistance(task);

        for (ArticleDownloadFutureTask t : tasks) {
            int distance = getTaskDistance(t);
            if (taskDistance < distance ||
                    (taskDistance == distance && task.request.type.ordinal() < t.request.type.ordinal())) {
                return true;
            }
        }

        return false;
    }

    private int getTaskDistance(ArticleDownloadFutureTask task) {
        // Example: focus 10 and index 7 give 3.
        return Math.abs(_scrollPosition.getFocusIndex() - task.request.viewableIndex);
    }

    /**
     * Searches the article operation tree for the highest priority task, nearest to the focus index
     *
     * @return Nearest pending task
     */
    private synchronized Map.Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry() {
        // The volatile position is read once, so the whole search uses a single focus index.
        final int focusIndex = _scrollPosition.getFocusIndex();
        final Map.Entry<Integer, ArticleDownloadFutureTask> start = getHighestPriorityEntry(_operationTree, focusIndex);

        if (start == null) {
            return null;
        }

        final int startIndex = start.getKey();

        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "getHighestPriorityEntry focusIndex:%d:, startIndex:%d", focusIndex, startIndex);


        Map.Entry<Integer, ArticleDownloadFutureTask> right = start;
        // The start entry is the nearest on either side. The left entry is the one just below it,
        // so right is never null here.
        Map.Entry<Integer, ArticleDownloadFutureTask> left = _operationTree.lowerEntry(startIndex);
        Map.Entry<Integer, ArticleDownloadFutureTask> nearestLeft = null;
        Map.Entry<Integer, ArticleDownloadFutureTask> nearestRight = null;

        boolean doneSearchingLeft = (left == null);
        boolean doneSearchingRight = (right == null);
        int articleDistanceLeft = Integer.MAX_VALUE;
        int articleDistanceRight = Integer.MAX_VALUE;


        // Each ARTICLE case marks its side done, so with only ARTICLE tasks this loop runs once.
        // Any other type throws.
        while(!doneSearchingRight || !doneSearchingLeft) {
            DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "doneSearchingRight:%b, nearestRight:%s, right:%s, doneSearchingLeft:%b, nearestLeft:%s, left:%s",
                    doneSearchingRight, nearestRight, right, doneSearchingLeft, nearestLeft, left);
            if (!doneSearchingRight) {
                final ArticleDownloadFutureTask.DownloadTaskType rightType = right.getValue().request.type;
                switch(rightType) {
                    case ARTICLE:
                        // Otherwise stay with the closest article
                        final int articleDistance = Math.abs((right.getKey() - focusIndex));
                        if (articleDistance <= articleDistanceRight) {
                            articleDistanceRight = articleDistance;
                            nearestRight = right;
                        }
                        doneSearchingRight = true;
                        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Right type was an article download. articleDistance:%d", articleDistance);
                        break;
                    default:
                        throw new IllegalStateException("Unhandled task type: " + rightType);
                }
            }
            if (!doneSearchingLeft) {
                final ArticleDownloadFutureTask.DownloadTaskType leftType = left.getValue().request.type;
                switch(leftType) {
                    case ARTICLE:
                        final int articleDistance = Math.abs((left.getKey() - focusIndex));
                        if (articleDistance <= articleDistanceLeft) {
                            articleDistanceLeft = articleDistance;
                            nearestLeft = left;
                        }
                        doneSearchingLeft = true;
                        DpsLog.v(DpsLogCategory.CONTENT_DOWNLOAD, "Left type was an article download. articleDistance:%d", articleDistance);
                        break;
                    default:
                        throw new IllegalStateException("Unhandled task type: " + leftType);
                }
            }


        }

        // A missing left entry means the start entry wins. The right entry cannot be missing,
        // because start is non-null.
        if(nearestLeft == null || nearestRight == null) {
            if(nearestRight == null) {
                if(nearestLeft != null) {
                    return nearestLeft;
                } else {
                    // This should never happen, because we don't search this tree unless we have a start key. This means we will always have at least one entry to return.
                    throw new IllegalStateException("If we have a starting entry, we should always have a task to return. " +
                            "Otherwise, the download operation tree should be empty.");
                }
            }

            return nearestRight;
        }




        // Example: focus 5 with entries at 3 and 7 of equal type. Start is 7 (ties favor the upper
        // entry), left is 3, both are at distance 2, so 7 is returned.
        if (articleDistanceRight == articleDistanceLeft) {
            // If the distance is the same, favor the lower task type, then the right side of the list.
            if (nearestRight.getValue().request.type.ordinal() > nearestLeft.getValue().request.type.ordinal()) {
                return nearestLeft;
            }
            return nearestRight;
        } else if (articleDistanceRight < articleDistanceLeft) {
            return nearestRight;
        } else {
            return nearestLeft;
        }

    }

    /**
     * Returns the entry nearest to the given index, favoring the entry after it on ties
     *
     * @param tree              Tree of pending tasks keyed by viewable index
     * @param currentViewIndex Index of current place in dwell
     * @return Nearest entry, or null if the tree is empty
     */
    private Map.Entry<Integer, ArticleDownloadFutureTask> getHighestPriorityEntry(TreeMap<Integer, ArticleDownloadFutureTask> tree, int currentViewIndex) {
        // When a key equals the index, ceiling and floor return the same entry. Example: index 5
        // with keys 4 and 6 gives a difference of 0, so 6 is chosen.
        Map.Entry<Integer, ArticleDownloadFutureTask> after = tree.ceilingEntry(currentViewIndex);
        Map.Entry<Integer, ArticleDownloadFutureTask> before = tree.floorEntry(currentViewIndex);

        Map.Entry<Integer, ArticleDownloadFutureTask> entry = null;

        // Check the closest index either before or after the current index of the focused subsection.
        // Subtraction + compare pattern: positive = after > before, 0 = after == before, after < before
        if (after != null && before != null) {
            entry = ((Math.abs(after.getKey() - currentViewIndex)) - (Math.abs(before.getKey() - currentViewIndex)) <= 0) ? after : before;
        } else if (after != null) {
            entry = after;
        } else if (before != null) {
            entry = before;
        }

        return entry;
    }

    /**
     * Request article download for given article. This method returns the first instance of the article operation in the queue, if one has been requested.
     * @param collection
     * @param collectionElement
     * @param article
     * @param viewableIndex
     * @param checkForUpdates
     * @return A new operation, or the pending operation represented by the collectionElement param.
     */
    public Operation requestArticleDownload(Collection collection, final CollectionElement collectionElement, final Article article, final int viewableIndex, final boolean checkForUpdates) {
        Operation<OperationProgress> operation;

        // Pass in the element and determine whether or not there is a pending operation.
        if (viewableIndex >= 0) {
            // A live request for this element is returned instead of creating a duplicate.
            // Negative indexes were rejected above.
            operation = getPendingOperation(collectionElement);

            if (operation != null) {
                return operation;
            }
        } else {
            throw new IllegalArgumentException("Viewable index was " + viewableIndex + " for article " + article.getName());
        }

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Requested download and parse for index: %d, article: %s", viewableIndex, article.getId());

        // create the article operation, either with an update check or as a plain download and parse
        final Operation<OperationProgress> thisOp;
        // Operations are built outside the lock. A losing duplicate is cancelled further down.
        if(checkForUpdates) {
            thisOp = _operationFactory.createDynamicContentUpdateAndDownloadOperationList(collection, collectionElement, article, false);
        } else {
            thisOp = _operationFactory.createDynamicContentDownloadAndParseOperationBucket(article, collectionElement, false);
        }

        // Wrap the operation in an ArticleDownloadRequest. We need this to track information about the
        // operation without exposing the implementation details to the public.
        final ArticleDownloadRequest request = new ArticleDownloadRequest(ArticleDownloadFutureTask.DownloadTaskType.ARTICLE, collectionElement, article, viewableIndex, thisOp);

        // create a future task for executor which will complete when operation completes - this is what is submitted to the task queues
        final ArticleDownloadFutureTask task = ArticleDownloadFutureTask.create(request);

        // listen for cancel / completion
        final Signal.Handler<Operation<OperationProgress>> stateChangedHandler = new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> data) {
                // Every terminal state removes the task from both maps and refreshes the pending
                // flag.
                switch(data.getState()) {
                    case FAILED:
                    case COMPLETED:
                    case CANCELLED:
                        synchronized (CollectionDownloadManager.this) {
                            _pendingArticleTasks.remove(collectionElement);
                            // Removal uses the current viewableIndex, which updateDownloadPriority
                            // keeps in step with the tree key.
                            _operationTree.remove(request.viewableIndex);
                            updateHasPendingDownloads();
                        }
                        break;

                    case PAUSED:
                        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Download operation was paused for article: %s", article.getId());

                        task.cancel(true);

                        // Create a clone of the task. If the operation was previously paused and resumed, the original instance may be already done.
                        _downloadScheduler.schedule(task.clone());
                        break;

                    default:
                        break;
                }
            }
        };

        // Keep reference to handler in the request so that we may clean it up at a later time.
        request.setStateChangedHandler(stateChangedHandler);
        // The handler is attached before the task is published or scheduled, so no state change is
        // missed.
        thisOp.getStateChangeSignal().add(stateChangedHandler);

        final Operation<OperationProgress> finalOperation;

        // Since we were able to obtain an operation prior to entering the synchronized
        // block, we need to ensure the operation we return is not different than the operation
        // we created prior to entering the block.
        synchronized (this) {
            // The check is repeated under the lock, because another thread may have registered
            // this element since the first check.
            operation = getPendingOperation(collectionElement);

            if (operation != null) {
                // No need to run, cancel it.
                thisOp.getStateChangeSignal().remove(stateChangedHandler);
                thisOp.cancel();

                // Return original operation
                return operation;
            }

            // Otherwise put it into pending operations for future return
            _pendingArticleTasks.put(collectionElement, task);
            updateHasPendingDownloads();

            // Scheduling and the reprioritize post happen after the lock is released.
            finalOperation = request.operation;
        }

        // Otherwise enqueue task to execute immediately
        _downloadScheduler.schedule(task);

        // we also need to reprioritize now in case this is higher priority than what's running
        _threadUtils.postOnUiThread(_reprioritizeRunnable, DELAY_BETWEEN_RESCALE, true);

        return finalOperation;
    }

    private synchronized Operation<OperationProgress> getPendingOperation(final CollectionElement collectionElement) {
        return _pendingArticleTasks.containsKey(collectionElement) ? _pendingArticleTasks.get(collectionElement).request.operation : null;
    }

    /**
     * This only marks the task. The cancellation runs on the next reprioritize pass, and only when
     * pausing is allowed.
     */
    public synchronized void cancelDownloadRequest(CollectionElement element) {
        final ArticleDownloadFutureTask task = _pendingArticleTasks.get(element);

        if (task != null && task.request.type == ArticleDownloadFutureTask.DownloadTaskType.ARTICLE) {
            _operationTasksToCancel.put(element, _pendingArticleTasks.get(element));
        }
    }
}

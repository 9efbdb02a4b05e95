/*
 * Runs overlay action runnables on the given executor with at most _maxSimultaneousTasks in flight
 * and queues the rest in arrival order. Each started runnable is wrapped in a ListenableFutureTask
 * whose completion listener frees its slot and starts the next queued one. Every task carries an
 * id and event type, which the cancel methods match against both the queue and the running set.
 */
package com.gt.gtint.free.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

class OverlayActionTaskScheduler {

    private final Executor _executor;
    private final int _maxSimultaneousTasks;

    private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<>();
    private final Set<Runnable> _runningTasks = new LinkedHashSet<>();
    private boolean _isPaused = false;
    /**
     * Maps each running runnable to its wrapper, which holds the id, event and future needed to
     * cancel it.
     */
    private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<>();

    public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        // A limit below one would leave no slot, so every scheduled runnable would wait in the
        // queue forever.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    public synchronized void schedule(final Runnable runnable, final String id, final OnEventOverlayBinding.Type event) {

        // Example with a limit of 2: A and B start here and C is queued. When A finishes, its
        // listener removes A, and runNextTask sends C back through this check, which now finds a
        // free slot.
        if (hasCapacityToRun() && !_isPaused) {
            Wrapper wrapper = wrap(runnable, id, event);
            _runnableToWrapper.put(runnable, wrapper);
            _runningTasks.add(runnable);
            _executor.execute(wrapper.task);
        }
        else {
            if (!_queue.offer(new QueuedRunnable(runnable, id, event))) {
                DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
            }
        }
    }

    public synchronized void cancelTasksById(String id) {

        //cancel any pending tasks
        Iterator<QueuedRunnable> queueIterator = _queue.iterator();
        while (queueIterator.hasNext()) {
            QueuedRunnable runnable = queueIterator.next();

            if (runnable.id.equals(id)) {
                queueIterator.remove();
            }
        }

        //cancel any running tasks
        Iterator<Runnable> runningIterator = new ArrayList<>(_runningTasks).iterator();
        while (runningIterator.hasNext()) {
            Runnable task = runningIterator.next();

            Wrapper wrapper = _runnableToWrapper.get(task);
            if (wrapper != null && wrapper.id.equals(id)) {
                _runnableToWrapper.remove(task);
                _runningTasks.remove(task);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type event) {

        //cancel any pending tasks
        Iterator<QueuedRunnable> queueIterator = _queue.iterator();
        while (queueIterator.hasNext()) {
            QueuedRunnable runnable = queueIterator.next();

            if (runnable.id.equals(id) && runnable.event == event) {
                queueIterator.remove();
            }
        }

        //cancel any running tasks
        Iterator<Runnable> runningIterator = new ArrayList<>(_runningTasks).iterator();
        while (runningIterator.hasNext()) {
            Runnable task = runningIterator.next();

            Wrapper wrapper = _runnableToWrapper.get(task);
            if (wrapper != null && wrapper.id.equals(id) && wrapper.event == event) {
                _runnableToWrapper.remove(task);
                _runningTasks.remove(task);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelAll() {
        // Clearing the queue first matters: each cancel below triggers runNextTask through the
        // listener, which then finds nothing to start.
        _queue.clear();

        Iterator<Runnable> runningIterator = _runningTasks.iterator();
        while (runningIterator.hasNext()) {
            Runnable task = runningIterator.next();
            Wrapper wrapper = _runnableToWrapper.get(task);
            // Removed before cancelling so the listener's own remove finds nothing left to change
            // and the iteration stays valid.
            runningIterator.remove();
            if (wrapper != null) {
                wrapper.cancel();
            }
        }

        _runnableToWrapper.clear();
    }

    private synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    private synchronized void onTaskComplete(Runnable task, final String id) {
        _runnableToWrapper.remove(task);
        _runningTasks.remove(task);

        runNextTask();
    }

    private synchronized Wrapper wrap(final Runnable task, final String id, OnEventOverlayBinding.Type event) {

        ListenableFutureTask<Void> listenableTask = ListenableFutureTask.create(task, null);
        listenableTask.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task, id);
            }
        }, MoreExecutors.directExecutor());

        return new Wrapper(listenableTask, id, event);
    }

    private synchronized void runNextTask() {
        if (!_isPaused) {
            QueuedRunnable queuedRunnable = _queue.poll();
            if (queuedRunnable != null) {
                schedule(queuedRunnable.runnable, queuedRunnable.id, queuedRunnable.event);
            }
        }
    }

    private final static class QueuedRunnable {
        final Runnable runnable;
        final String id;
        final OnEventOverlayBinding.Type event;

        QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
            this.runnable = runnable;
            this.id = id;
            this.event = event;
        }
    }

    private final static class Wrapper {
        final ListenableFutureTask<Void> task;
        final String id;
        final OnEventOverlayBinding.Type event;

        Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event) {
            this.task = task;
            this.id = id;
            this.event = event;
        }

        void cancel() {
            // cancel(true) interrupts the runnable if it is running and stops it from ever
            // starting if it is still waiting in the executor; either way the listener fires.
            task.cancel(true);
        }
    }
}

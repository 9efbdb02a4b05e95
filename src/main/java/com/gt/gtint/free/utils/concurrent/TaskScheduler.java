package com.gt.gtint.free.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/** Responsible for keeping track of waiting and running tasks. The TaskScheduler
 *  can also be paused and resumed, which will prevent it from running tasks.
 *
 * @param <T> the type of task */
public class TaskScheduler<T extends Runnable>
{
    /** The tasks that are running */
    final private Set<T> _runningTasks = new LinkedHashSet<T>();

    /** Indicates if the scheduler is paused.
     *  This is only accessed in synchronized methods. */
    private boolean _isPaused = false;

    /** Maps the {@link java.lang.Runnable} task to the {@link com.google.common.util.concurrent.ListenableFuture}
     *  that executes the task. */
    private Map<T, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<T, ListenableFuture<Void>>();

    /** The object responsible for executing each task. */
    private final Executor _executor;

    /** The queue of tasks waiting to be run. */
    private final TaskQueue<T> _queue;

    /** The maximum number of tasks that can run at one time. */
    private final int _maxSimultaneousTasks;

    /** Initializes the scheduler with the given queue.
     *
     * @param executor the object responsible for running each task.
     * @param queue the queue holding tasks that are waiting to run.
     * @param maxSimultaneousDownloads the maximum number of tasks that can run at one time. */
    public TaskScheduler(Executor executor, TaskQueue<T> queue, int maxSimultaneousDownloads)
    {
        // A limit of 0 would leave every task queued forever.
        if (maxSimultaneousDownloads < 1)
        {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }

        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = maxSimultaneousDownloads;
    }

    /** Schedules the task to run. If the maxSimultaneousDownloads task limit has been reached or
     *  the scheduler is paused, the task will remain queued and this method will return immediately.
     *  If a task represents a duplicate of a Runnable that's already in this TaskScheduler, that Runnable
     *  will be executed twice and removing the Runnable by one key without the other will also result
     *  in confusing behavior.
     *
     * @param task the Runnable task to schedule
     * @throws java.lang.NullPointerException if task is null */
    public synchronized void schedule(T task)
    {
        // Make sure we have capacity and are not paused
        if (!hasCapacityToRun() || _isPaused)
        {
            // Queue the task
            _queue.add(task);
        }
        else
        {
            // Wrap the task so we can perform bookkeeping when it's done
            ListenableFutureTask<Void> wrapper = wrap(task);

            // Map the task to the wrapper, so tasks can be cancelled
            _taskToWrapper.put(task, wrapper);
            // Add the task to the collection
            _runningTasks.add(task);
            // The task is marked running before execution starts, so a fast finish on another
            // thread finds it in the running set.
            _executor.execute(wrapper);
        }
    }

    /** If the scheduler was paused, it is resumed, and if there's tasks in the queue and we have capacity,
     *  they will be executed up to the task limit. Otherwise, this does nothing. */
    public synchronized void resume()
    {
        if (_isPaused)
        {
            _isPaused = false;

            while (hasCapacityToRun())
            {
                // Starts queued tasks until the limit is reached or the queue is empty.
                T task = _queue.poll();
                if (task == null)
                {
                    break;
                }
                schedule(task);
            }
        }
    }

    /** Pauses execution of the queue. Any tasks currently in process will continue to run to completion,
     *  but no new tasks will be executed when a running task completes. */
    public synchronized void pause()
    {
        _isPaused = true;
    }

    /** Tests to see if the scheduler is paused.
     *
     * @return true if the scheduler is paused, false otherwise. */
    public synchronized boolean isPaused()
    {
        return _isPaused;
    }

    /** Cancels the given task. If it isn't running, this does nothing.
     *
     * @param task the task to cancel. */
    public synchronized void cancel(Runnable task)
    {
        ListenableFuture<?> future = _taskToWrapper.get(task);
        if (future != null)
        {
            // Cancelling also fires the completion listener, so the task is removed and the next
            // one started; a task still queued is not affected.
            future.cancel(true);
        }
    }

    /** Clears all running tasks out of the running tasks list and queues the next task. */
    public synchronized void clearRunningTasks()
    {
        for (T task : _runningTasks)
        {
            _taskToWrapper.remove(task);
        }
        _runningTasks.clear();
        // Frees every slot but starts just one queued task.
        runNextTask();
    }

    /** Gets the collection of tasks that have been scheduled but are still pending completion/cancellation. */
    public synchronized Set<T> getRunningTasks()
    {
        // Returns a copy, so callers may iterate while tasks finish on other threads.
        return new LinkedHashSet<T>(_runningTasks);
    }

    /** Determines if the scheduler can handle running another task.
     *
     * @return true if the scheduler can run another task, false otherwise. */
    synchronized boolean hasCapacityToRun()
    {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /** Bookkeeping that is performed when a task is complete.
     *
     * @param task the Runnable task that just finished. */
    private synchronized void onTaskComplete(Runnable task)
    {
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    /** Wraps the given runnable so that we can perform bookkeeping on it.
     *
     * @param task the task to wrap.
     * @return a ListenableFutureTask that will perform the task. The future will never produce a result. */
    private synchronized ListenableFutureTask<Void> wrap(final T task)
    {
        // The null result is why the future's value is always null.
        ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
        wrapper.addListener(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the completing thread and takes the scheduler lock; cancel() calls it on
                // the thread holding that lock, and the lock is reentrant.
                onTaskComplete(task);
            }
        },
        // Run the bookkeeping on whichever thread completes the task
        MoreExecutors.directExecutor());
        return wrapper;
    }

    /** Runs the next task in the queue, if not paused. */
    private synchronized void runNextTask()
    {
        if (!_isPaused)
        {
            // Called with capacity available, so schedule() runs the polled task instead of
            // queueing it again.
            T task = _queue.poll();
            if (task != null)
            {
                schedule(task);
            }
        }
    }
}

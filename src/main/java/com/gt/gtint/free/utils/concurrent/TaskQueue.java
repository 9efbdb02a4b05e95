package com.gt.gtint.free.utils.concurrent;

/** A queue implementation that is thread-safe.
 *  This specifically does not extend {@link java.util.concurrent.BlockingQueue} because
 *  {@link com.gt.gtint.free.utils.concurrent.TaskScheduler} uses non-blocking operations. */
public interface TaskQueue<T extends Runnable>
{
    /** Adds the task to the queue in a thread-safe manner.
     *
     * @param task the task to add.
     * @return true if the task was added, or false if it was denied.
     * @throws java.lang.NullPointerException if task was null. */
    public boolean add(T task);

    /** Removes and returns the task at the head of the queue in a thread-safe manner.
     *
     * @return the next task, or null if the queue is empty. */
    public T poll();
}

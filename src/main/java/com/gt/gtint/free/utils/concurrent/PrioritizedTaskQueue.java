package com.gt.gtint.free.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/** A queue implementation that keeps the elements in priority order. */
public class PrioritizedTaskQueue<T extends Runnable> extends PriorityBlockingQueue<T> implements TaskQueue<T>
{
    /** The serial version UID. */
    private static final long serialVersionUID = 6380105380615106434L;

    /** Initializes the queue with the given arguments.
     * 
     * @param priorityQueueInitialCapacity the initial capacity, must be 1 or greater.
     * @param priorityComparator the comparator to use for determining priority. */
    public PrioritizedTaskQueue(int priorityQueueInitialCapacity, Comparator<Runnable> priorityComparator)
    {
        // Ordering comes only from the comparator; tasks that compare equal come out in no fixed
        // order, and the queue has no capacity bound.
        super(priorityQueueInitialCapacity, priorityComparator);
    }
}

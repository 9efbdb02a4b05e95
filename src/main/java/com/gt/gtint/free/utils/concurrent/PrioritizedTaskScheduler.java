/*
 * Extends TaskScheduler with a priority queue whose comparator looks up each task's priority in a
 * weak map. The chained private constructors pass one map instance to both the comparator and
 * _priorities, because the queue must exist for the super call and no field can be read before it.
 * schedule(P, T) records the priority before handing the task to the base scheduler, so the
 * comparator finds it when the task is queued; cancel drops the entry of a task that was still
 * waiting.
 */
package com.gt.gtint.free.utils.concurrent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * A {@link TaskScheduler} whose waiting tasks run in priority order: each task is scheduled with a priority, and
 * the greatest priority (by its natural order) runs first. A task scheduled without one runs after all others.
 *
 * @param <P> the type of priority
 * @param <T> the type of task
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>, T extends Runnable> extends TaskScheduler<T>
{
	/**
	 * The same value as java.util.PriorityQueue's default initial capacity.
	 */
	private static final int INITIAL_QUEUE_CAPACITY = 11;

	/**
	 * The priority of each task; weak keys, so a task that finished or was dropped does not stay here.
	 */
	private final Map<Runnable, P> _priorities;
	private final PrioritizedTaskQueue<T> _queue;

	/**
	 * @param executor runs the tasks
	 * @param maxSimultaneousTasks the maximum number of tasks that run at one time
	 */
	public PrioritizedTaskScheduler(final Executor executor, final int maxSimultaneousTasks)
	{
		// The synchronized wrapper makes each put, get and remove on the map, from the comparator
		// or from schedule and cancel, hold the map's lock.
		this(executor, maxSimultaneousTasks, Collections.synchronizedMap(new WeakHashMap<Runnable, P>()));
	}

	private PrioritizedTaskScheduler(final Executor executor, final int maxSimultaneousTasks, final Map<Runnable, P> priorities)
	{
		// The single map instance goes both into the comparator and, one constructor further on,
		// into _priorities.
		this(executor, maxSimultaneousTasks, priorities, new PrioritizedTaskQueue<T>(INITIAL_QUEUE_CAPACITY, createComparator(priorities)));
	}

	private PrioritizedTaskScheduler(final Executor executor, final int maxSimultaneousTasks, final Map<Runnable, P> priorities,
			final PrioritizedTaskQueue<T> queue)
	{
		super(executor, queue, maxSimultaneousTasks);
		_priorities = priorities;
		_queue = queue;
	}

	/**
	 * Schedules the task with the priority: it runs now if there is capacity, else it waits in priority order.
	 */
	public synchronized void schedule(final P priority, final T task)
	{
		// The priority is stored before scheduling so it is in place when the queue orders the
		// task; scheduling the same task again overwrites its priority.
		_priorities.put(task, priority);
		schedule(task);
	}

	/**
	 * Cancels the task: a running one is interrupted, a waiting one is taken out of the queue.
	 */
	@Override
	public synchronized void cancel(final Runnable task)
	{
		// Only a task that was waiting loses its entry here; a running task's entry is left to the
		// weak keys.
		if (_queue.remove(task))
		{
			_priorities.remove(task);
		}
		super.cancel(task);
	}

	/**
	 * Orders the greatest priority first, tasks without a priority last.
	 */
	private static <P extends Comparable<P>> Comparator<Runnable> createComparator(final Map<Runnable, P> priorities)
	{
		return new Comparator<Runnable>()
		{
			@Override
			public int compare(final Runnable lhs, final Runnable rhs)
			{
				final P lhsPriority = priorities.get(lhs);
				final P rhsPriority = priorities.get(rhs);
				if (lhsPriority == null)
				{
					// A task without priority sorts after one with a priority; two without compare
					// as equal.
					return rhsPriority == null ? 0 : 1;
				}
				if (rhsPriority == null)
				{
					return -1;
				}
				// Reversed comparison puts the greater priority first: with 5 on the left and 2 on
				// the right, 2.compareTo(5) is negative, so the 5 runs first.
				return rhsPriority.compareTo(lhsPriority);
			}
		};
	}
}

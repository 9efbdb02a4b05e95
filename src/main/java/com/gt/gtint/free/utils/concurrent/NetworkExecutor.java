package com.gt.gtint.free.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/** ThreadPoolExecutor for executing network requests. */
@Singleton
public class NetworkExecutor implements Executor
{
    /**
     * Five core and five maximum threads on an unbounded queue, so at most five requests run and
     * the rest wait; execute never rejects for lack of room.
     */
    private ThreadPoolExecutor _instance = new ThreadPoolExecutor(
        5,
        5,
        1,
        TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(),
        ThreadUtils.getNamedThreadFactory("NetworkExecutor")
    );

    /** Instantiate NetworkExecutor */
    @Inject
    public NetworkExecutor()
    {
        // Allows the core threads to time out
        _instance.allowCoreThreadTimeOut(true);
    }

    /**
     * Executes the given command at some time in the future.
     * 
     * @param command the runnable task
     * @throws java.util.concurrent.RejectedExecutionException if this task cannot be accepted for execution.
     * @throws java.lang.NullPointerException if the command is null
     */
    @Override
    public void execute(Runnable command)
    {
        // Delegates to the pool; after allowCoreThreadTimeOut, idle threads end after one second
        // and are recreated when needed.
        _instance.execute(command);
    }
}

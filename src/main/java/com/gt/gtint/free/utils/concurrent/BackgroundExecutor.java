package com.gt.gtint.free.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Executor for running background tasks on a cached thread pool. */
@Singleton
public class BackgroundExecutor implements Executor {
    /**
     * A cached pool creates threads on demand without limit and reuses idle ones.
     */
    private Executor _instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));

    @Inject
    public BackgroundExecutor() { }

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
        _instance.execute(command);
    }
}

package com.gt.gtint.free.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.performance.DpsRunnable;

import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Contains static helper methods for threading, and a ThreadFactory factory method. */
@Singleton
public class ThreadUtils
{
    /** Looper bound to the main thread. */
    private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    /** A map of Runnable objects. This is only used if the PERFORMANCE DPS log category is enabled. If it is
     * enabled, and the user puts a Runnable on the UI thread, then it is wrapped with a DpsRunnable instance to allow
     * performance metrics to be gathered. The original runnable is the key in order to have the same reference to the
     * DpsRunnable that wrapped the original runnable. */
    private static final WeakHashMap<Runnable, DpsRunnable> _runnableMap = new WeakHashMap<Runnable, DpsRunnable>();

    /** Gets a ThreadFactory that uses the provided name for generating thread names. The format will be
     * {the base name}-Thread-{the thread number}. This is useful for debugging.
     * 
     * @param baseName the base name for the thread's name that will be created.
     * @return the ThreadFactory that creates named threads. */
    public static ThreadFactory getNamedThreadFactory(String baseName)
    {
        final String name = baseName;

        ThreadFactory fac = new ThreadFactory()
        {
            // Not synchronized; threads created at once on different threads may receive the same
            // number.
            private int count = 0;

            @Override
            public Thread newThread(Runnable r)
            {
                // Default factory settings are kept and only the name changes, e.g.
                // "NetworkExecutor-Thread-0".
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName(name + "-Thread-" + (count++));
                return t;
            }
        };

        return fac;
    }

    /** Initializes a new instance of the {@link com.gt.gtint.free.utils.concurrent.ThreadUtils ThreadUtils} class. */
    @Inject
    public ThreadUtils() {}

    /**
     * Checks to see if code is running on the main thread or not.
     * 
     * @return true if we're running on the main thread. */
    public boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the provided Runnable on the Main app thread.
     * 
     * @param r the Runnable to run on the main app thread. */
    public void runOnUiThread(Runnable r)
    {
        Runnable runnable = r;

        // PERFORMANCE logging category is enabled, so wrap Runnable for tracking
        if (DpsLogCategory.PERFORMANCE.isEnabled())
        {
            // The map is shared by all threads, so every access takes its lock.
            synchronized (_runnableMap)
            {
                // Each call replaces the mapping for r, so only the latest wrapper of r can be
                // removed later.
                runnable = new DpsRunnable(r);
                _runnableMap.put(r, (DpsRunnable)runnable);
            }
        }

        // Run the runnable immediately if we are already on the UI thread
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            // Runs synchronously, before this method returns, when already on the main thread.
            runnable.run();
        }
        else
        {
            // Otherwise post it to the UI thread
            _uiHandler.post(runnable);
        }
    }

    /** Posts the given runnable on the main UI thread. This is like {@link #runOnUiThread(Runnable)} except you can
     * specify a delay before the runnable is run, and you can have existing runnables with the same reference removed
     * before posting.
     * 
     * @param r the Runnable to run on the main app thread.
     * @param delayMillis the amount of time before running the Runnable in milliseconds. Zero or less will post the
     * runnable to the end of the UI queue without a delay.
     * @param removeExisting if true, then an existing instance of the same Runnable reference will be removed before
     * posting; if false then the Runnable will just be posted. */
    public void postOnUiThread(Runnable r, long delayMillis, boolean removeExisting)
    {
        Runnable runnable = r;

        if (removeExisting)
        {
            // In the performance category, we are tracking all Runnables going through this class
            // and so must remove the wrapped Runnable rather than the one passed in. To ensure
            // we return the exact instance of the wrapped Runnable, the map must be locked.
            if (DpsLogCategory.PERFORMANCE.isEnabled())
            {
                synchronized (_runnableMap)
                {
                    // If r was never wrapped, runnable becomes null here.
                    runnable = _runnableMap.get(r);
                    if (runnable != null)
                    {
                        _runnableMap.remove(r);
                    }
                }
            }

            // Removing a null callback has no effect on a Handler.
            _uiHandler.removeCallbacks(runnable);
        }

        // PERFORMANCE logging category is enabled, so wrap Runnable for tracking
        if (DpsLogCategory.PERFORMANCE.isEnabled())
        {
            synchronized (_runnableMap)
            {
                runnable = new DpsRunnable(r);
                _runnableMap.put(r, (DpsRunnable)runnable);
            }
        }

        // A zero or negative delay posts to the end of the queue instead of running at once,
        // unlike runOnUiThread.
        if (delayMillis > 0)
        {
            _uiHandler.postDelayed(runnable, delayMillis);
        }
        else
        {
            _uiHandler.post(runnable);
        }
    }

    /** Calls View.post(runnable) on the given view.
     * 
     * @param view the View whose post method is being called.
     * @param runnable the Runnable to run on the UI thread. */
    public void post(View view, Runnable runnable)
    {
        view.post(runnable);
    }

    /** If a runnable was posted onto the UI thread with the given reference, this will remove it from the queue.
     * 
     * @param r the Runnable instance reference to remove. */
    public void removeUiThreadRunnable(Runnable r)
    {
        Runnable runnable = r;
        if (DpsLogCategory.PERFORMANCE.isEnabled())
        {
            synchronized (_runnableMap)
            {
                runnable = _runnableMap.get(r);
                if (runnable != null)
                {
                    _runnableMap.remove(r);
                }
            }
        }

        // Skips removal when r had no wrapper in performance mode.
        if (runnable != null)
        {
            _uiHandler.removeCallbacks(runnable);
        }
    }
}

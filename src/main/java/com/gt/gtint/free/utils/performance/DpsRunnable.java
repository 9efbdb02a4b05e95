/*
 * Wraps a Runnable so each run is timed by a DpsTimeTracker labelled with the wrapped class name,
 * which logs only main-thread runs lasting at least 17 ms.
 */
package com.gt.gtint.free.utils.performance;

/**
 * Self-timing wrapper
 */
public class DpsRunnable implements Runnable
{
	private final int EXECUTION_THRESHOLD = 17;

	private final DpsTimeTracker _timeTracker;
	private final Runnable _runnable;

	public DpsRunnable(Runnable runnable)
	{
		_runnable = runnable;
		_timeTracker = new DpsTimeTracker(
			"DpsRunnable: " + _runnable.getClass().getName(), true, EXECUTION_THRESHOLD);
	}

	@Override
	public void run()
	{
		_timeTracker.start();

		_runnable.run();

		_timeTracker.end();
	}
}

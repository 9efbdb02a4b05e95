/*
 * Measures elapsed uptime between start() and end() and logs it when PERFORMANCE logging is
 * enabled and the duration reaches the threshold. Call start() before end() on the same instance,
 * since the start time lives in a single field shared by both calls.
 */
package com.gt.gtint.free.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

public class DpsTimeTracker
{
	private final String _description;
	private final boolean _uiThreadOnly;
	private final int _durThreshold;
	private long _startTime = 0;

	public DpsTimeTracker(String description, boolean uiThreadOnly, int durThreshold)
	{
		_description = description;
		_uiThreadOnly = uiThreadOnly;
		_durThreshold = durThreshold;
	}
	
	public void start()
	{
		if (DpsLogCategory.PERFORMANCE.isEnabled())
		{
			_startTime = SystemClock.uptimeMillis();
		}
	}
	
	public void end()
	{
		if (DpsLogCategory.PERFORMANCE.isEnabled())
		{
			boolean logIt = true;

			// When the tracker is restricted to the UI thread, an end() on any other looper's
			// thread logs nothing.
			if (_uiThreadOnly && Looper.getMainLooper() != Looper.myLooper())
			{
				logIt = false;
			}

			if (logIt)
			{
				final long dur = SystemClock.uptimeMillis() - _startTime;

				if (dur >= _durThreshold)
				{
					DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms", _description, dur);
				}
			}
			
		}
	}
}

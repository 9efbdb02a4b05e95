/*
 * Warns when called on the main thread while PERFORMANCE logging is enabled. The warning names one
 * stack frame as the caller and then logs the next few frames.
 */
package com.gt.gtint.free.utils.performance;

import android.os.Looper;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

public class DpsUIThreadCatcher
{
	private static int STACK_BEGIN_INDEX = 3;
	private static int STACK_DEPTH = 4;

	public static void catchMeIfYouCan()
	{
		if (DpsLogCategory.PERFORMANCE.isEnabled())
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				int _stackIndex = STACK_BEGIN_INDEX;
				int _stackEndIndex = STACK_BEGIN_INDEX + STACK_DEPTH;
				
				final StackTraceElement[] stes = Thread.currentThread().getStackTrace();

				// The warning names frame 3. After the post-increment, the loop logs frames 4, 5
				// and 6, ending before index 7 (begin 3 plus depth 4).
				final StackTraceElement e = stes[_stackIndex++];

				final String methodName = e.getMethodName();
				final String className = e.getClassName();

				DpsLog.w(DpsLogCategory.PERFORMANCE, "DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is called on UI thread", className, methodName); 

				for (;_stackIndex < _stackEndIndex; _stackIndex++)
				{
					DpsLog.w(DpsLogCategory.PERFORMANCE, stes[_stackIndex].toString());
				}
			}
		}
	}
}

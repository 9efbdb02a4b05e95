/*
 * Tells whether the running package was built debuggable by testing the FLAG_DEBUGGABLE bit of its
 * application info; the class has only static members and cannot be instantiated.
 */
package com.gt.gtint.free.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about how this build of the app was made.
 */
public final class ConfigurationUtils
{
	private ConfigurationUtils()
	{
	}

	/**
	 * A development build is a debuggable one.
	 */
	public static boolean isDevelopmentBuild(final Context context)
	{
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}

/*
 * Static overloads return the boxed value unboxed, or false, 0 or 0f (or the given default) when
 * it is null, so auto-unboxing never throws a NullPointerException.
 */
package com.gt.gtint.free.utils;

/**
 * Null-safe unboxing of descriptor values: a null (absent) value becomes the primitive's default or the given one.
 */
public final class PrimitiveUtils
{
	private PrimitiveUtils()
	{
	}

	public static boolean safeAssign(final Boolean value)
	{
		return safeAssign(value, false);
	}

	public static boolean safeAssign(final Boolean value, final boolean defaultValue)
	{
		return value != null ? value : defaultValue;
	}

	public static int safeAssign(final Integer value)
	{
		return value != null ? value : 0;
	}

	public static float safeAssign(final Float value)
	{
		return value != null ? value : 0f;
	}
}

/*
 * Parses unit-suffixed dimension strings to pixels and converts dp to pixels through the display
 * metrics.
 */
package com.gt.gtint.free.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.common.base.Strings;

/**
 * Conversions of layout dimensions to pixels.
 */
public final class UiUtils
{
	private UiUtils()
	{
	}

	/**
	 * Converts a dimension string from a layout ("10px", "8dp", "5%") to pixels. A percentage is taken of referencePx; a
	 * plain number counts as pixels. A null, empty or unreadable value gives defaultPx.
	 */
	public static int dimensionalStringToPx(final String value, final int defaultPx, final int referencePx, final DisplayMetrics displayMetrics)
	{
		if (Strings.isNullOrEmpty(value))
		{
			return defaultPx;
		}

		// Trimming and lowercasing let " 8DP " parse as 8 dp.
		String number = value.trim().toLowerCase();
		boolean isPercent = false;
		boolean isDp = false;
		if (number.endsWith("%"))
		{
			number = number.substring(0, number.length() - 1);
			isPercent = true;
		}
		else if (number.endsWith("dip"))
		{
			// Three characters are dropped: "8dip" becomes "8".
			number = number.substring(0, number.length() - 3);
			isDp = true;
		}
		else if (number.endsWith("dp"))
		{
			number = number.substring(0, number.length() - 2);
			isDp = true;
		}
		else if (number.endsWith("px"))
		{
			number = number.substring(0, number.length() - 2);
		}

		final float amount;
		try
		{
			// Trimmed again so "8 dp" parses as 8; an unknown suffix such as "8em" fails to parse
			// and gives defaultPx.
			amount = Float.parseFloat(number.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultPx;
		}

		if (isPercent)
		{
			// Example: "5%" with referencePx 300 gives 5 * 300 / 100 = 15.
			return Math.round(amount * referencePx / 100f);
		}
		if (isDp)
		{
			// Example: 8dp at display density 2.0 gives 16.
			return dpToPx(displayMetrics, amount);
		}
		// Example: "10.6px" or "10.6" rounds to 11.
		return Math.round(amount);
	}

	public static int dpToPx(final DisplayMetrics displayMetrics, final float dp)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
	}
}

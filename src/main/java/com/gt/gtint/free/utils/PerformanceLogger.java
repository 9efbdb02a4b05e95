/*
 * Static timing recorder in which every public method locks the class: startTimeStamp stores an
 * uptime start under key plus description, endTimeStamp removes that entry and records the elapsed
 * time, and timeStamp records a wall-clock instant. Each recorded line is logged and kept in
 * _metrics, and also in _networkMetrics when its key is one of NETWORK_KEYS. The write methods
 * append the pending lines to a file and clear the list only when the append succeeded, so after a
 * failed write the lines wait for the next try.
 */
package com.gt.gtint.free.utils;

import android.os.SystemClock;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Timing for performance builds: keyed start/end time stamps of config and entity requests, thumbnail loads, article
 * downloads and renders and back navigation, collected while enabled from the debug menu and written to files in the
 * app's external files folder on request.
 */
public final class PerformanceLogger
{
	/** Separators that the callers put between a description and its entity id or URL. */
	public static final String ENTITY_ID = " | entityId: ";
	public static final String URL = " | url: ";

	/** Switched from the performance build's debug menu; nothing is recorded while false. */
	public static volatile boolean isPerformanceLogEnabled = false;

	/**
	 * File names inside the folder chosen by getFile.
	 */
	private static final String METRIC_FILE_NAME = "performance_metrics.txt";
	private static final String NETWORK_LOG_FILE_NAME = "network_log.txt";

	/** The keys whose timings are network requests. */
	private static final Set<String> NETWORK_KEYS = new HashSet<String>(
		Arrays.asList("CONFIG_REQUEST", "PUBLICATION", "ENTITY_REQUEST", "THUMBNAIL_REQUEST", "ARTICLE_DOWNLOAD"));

	/** Start times (uptime ms) by key and description, so concurrent timings under one key stay apart. */
	private static final Map<String, Long> _startTimes = new HashMap<String, Long>();
	/**
	 * Lines not yet written by writePerformanceMetricToFile; they accumulate while logging is
	 * enabled.
	 */
	private static final List<String> _metrics = new ArrayList<String>();
	/**
	 * The network-key subset of _metrics, written separately by writeNetworkLog.
	 */
	private static final List<String> _networkMetrics = new ArrayList<String>();

	private PerformanceLogger()
	{
	}

	public static synchronized void startTimeStamp(final String key, final String description)
	{
		if (isPerformanceLogEnabled)
		{
			// A second start under the same key and description replaces the first, so only the
			// later start is timed.
			_startTimes.put(key + description, SystemClock.uptimeMillis());
		}
	}

	/**
	 * Records the time since the matching startTimeStamp; without one nothing is recorded.
	 */
	public static synchronized void endTimeStamp(final String key, final String description)
	{
		if (isPerformanceLogEnabled)
		{
			// Removing the start means each start is matched by at most one end; a second end
			// finds nothing and records nothing.
			final Long startTime = _startTimes.remove(key + description);
			if (startTime != null)
			{
				// Example: started at uptime 1000 and ended at 1250 gives "ARTICLE_DOWNLOAD", a
				// tab, the description, a tab and "250 ms".
				record(key, String.format(Locale.US, "%s\t%s\t%d ms", key, description, SystemClock.uptimeMillis() - startTime));
			}
		}
	}

	/**
	 * Records a single point in time (wall clock).
	 */
	public static synchronized void timeStamp(final String key, final String description)
	{
		if (isPerformanceLogEnabled)
		{
			// Wall-clock time rather than uptime, marked with "at" so these lines stand apart from
			// durations.
			record(key, String.format(Locale.US, "%s\t%s\tat %d", key, description, System.currentTimeMillis()));
		}
	}

	/**
	 * Appends the metrics recorded so far to the metric file and forgets them.
	 */
	public static synchronized void writePerformanceMetricToFile()
	{
		// On a failed append the lines stay in memory for the next call.
		if (append(METRIC_FILE_NAME, _metrics))
		{
			_metrics.clear();
		}
	}

	public static synchronized void deletePerformanceMetricFile()
	{
		final File file = getFile(METRIC_FILE_NAME);
		// A missing file is not an error; only a failed delete is logged.
		if (file.exists() && !file.delete())
		{
			DpsLog.w(DpsLogCategory.PERFORMANCE, "Could not delete %s", file);
		}
	}

	/**
	 * Appends the network request timings recorded so far to the network log file and forgets them.
	 */
	public static synchronized void writeNetworkLog()
	{
		if (append(NETWORK_LOG_FILE_NAME, _networkMetrics))
		{
			_networkMetrics.clear();
		}
	}

	/**
	 * Called only from the synchronized methods, so the lists change under the class lock.
	 */
	private static void record(final String key, final String line)
	{
		DpsLog.i(DpsLogCategory.PERFORMANCE, "%s", line);
		_metrics.add(line);
		if (NETWORK_KEYS.contains(key))
		{
			_networkMetrics.add(line);
		}
	}

	private static File getFile(final String name)
	{
		// The external files folder is null when shared storage is unavailable; then the internal
		// files folder is used.
		File dir = MainApplication.getAppContext().getExternalFilesDir(null);
		if (dir == null)
		{
			dir = MainApplication.getAppContext().getFilesDir();
		}
		return new File(dir, name);
	}

	private static boolean append(final String fileName, final List<String> lines)
	{
		final File file = getFile(fileName);
		Writer writer = null;
		try
		{
			// Append mode keeps what earlier writes put in the file; an empty list still creates
			// the file.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
			for (String line : lines)
			{
				writer.write(line);
				writer.write('\n');
			}
			return true;
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to write %s", file);
			return false;
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}

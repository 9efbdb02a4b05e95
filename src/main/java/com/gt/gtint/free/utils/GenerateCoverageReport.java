/*
 * Pulls the execution data out of the JaCoCo runtime agent by reflection and writes it to a file,
 * replacing any earlier dump. Any failure to reach the agent, including its class being absent, is
 * logged as a warning and ends the call before a file is opened. Write failures are logged as
 * errors.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Dumps the code-coverage data of an instrumented (JaCoCo) build to coverage.ec in the app's external files folder.
 * Other builds have no coverage agent, and the call only logs that.
 */
public final class GenerateCoverageReport
{
	private static final String COVERAGE_FILE_NAME = "coverage.ec";

	private GenerateCoverageReport()
	{
	}

	public static void write()
	{
		final byte[] executionData;
		try
		{
			// The agent is present only in instrumented builds, so it is reached by name.
			final Object agent = Class.forName("org.jacoco.agent.rt.RT").getMethod("getAgent").invoke(null);
			// false asks the agent for the data without resetting its counters, so later dumps
			// still include what ran before.
			executionData = (byte[])agent.getClass().getMethod("getExecutionData", boolean.class).invoke(agent, false);
		}
		catch (Exception e)
		{
			DpsLog.w(DpsLogCategory.PERFORMANCE, "No code coverage data in this build: %s", e);
			return;
		}

		final File file = new File(MainApplication.getAppContext().getExternalFilesDir(null), COVERAGE_FILE_NAME);
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file, false);
			out.write(executionData);
			DpsLog.i(DpsLogCategory.PERFORMANCE, "Code coverage data written to %s", file);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to write code coverage data to %s", file);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					// A close failure is ignored, because the outcome of the write has already
					// been logged.
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}

/*
 * Launches the app and watches the Robolectric log under the analytics library's tag, counting
 * hits by their message prefix. It waits for a state hit that carries the dps.state and
 * dps.network metrics and records how many lifecycle starts have been logged. It then pauses and
 * resumes the activity and expects exactly one more.
 */
package com.gt.gtint.free.analytics;

import android.app.Activity;
import android.app.Instrumentation;

import com.gt.gtint.free.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

	/**
	 * J19: the events of the app's start reach the analytics library with their metrics, and so does its lifecycle: the
	 * start's resume starts a lifecycle session, a pause ends it and the next resume starts another.
	 */
	@Test
	public void startEventsReachLibraryWithMetrics() throws Exception {
		StubServer.start();
		Activity activity = Start.launch();
		assertTrue(Start.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
					if (item.msg.startsWith("Analytics hit: state ") && item.msg.contains("dps.state=")
							&& item.msg.contains("dps.network")) {
						return true;
					}
				}
				return false;
			}
		}));
		assertTrue(Start.runUntil(() -> lifecycleStarts() > 0));
		// The snapshot is taken only after at least one start has appeared, so the final check
		// counts the start caused by the resume below and not the launch's.
		final int starts = lifecycleStarts();

		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		assertTrue(Start.runUntil(() -> lifecycleStarts() == starts + 1));
	}

	private static int lifecycleStarts() {
		// Recounted from the captured log on every call, since runUntil polls it repeatedly.
		int starts = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
			if (item.msg.startsWith("Analytics hit: lifecycle start")) {
				starts++;
			}
		}
		return starts;
	}
}

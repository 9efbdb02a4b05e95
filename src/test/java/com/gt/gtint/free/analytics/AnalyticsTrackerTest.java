package com.gt.gtint.free.analytics;

import com.gt.gtint.free.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

	/** J19: the events of the app's start reach the analytics library with their metrics. */
	@Test
	public void startEventsReachLibraryWithMetrics() throws Exception {
		StubServer.start();
		Start.launch();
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
	}
}

/*
 * Checks two diagnostic paths: the test activity must render its settings, where the auto-apply
 * flag reads false, and the main screen's performance menu items must turn logging on and off,
 * write the recorded entries to a file, and delete that file. Items are fed in a fixed order, 1 to
 * 4, and the assertions between them show which entries each step lets through.
 */
package com.gt.gtint.free.placeholder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.utils.PerformanceLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/** J24: the test activity opens on its settings fragment; the main screen's performance menu writes and deletes its log. */
	@Test
	public void testActivityShowsSettingsAndPerformanceMenuWritesLog() throws Exception {
		StubServer.start();
		Activity main = Start.launch();
		// Under Robolectric, setup drives the activity through create, start and resume; settle
		// then lets the settings fragment lay out so its text can be found.
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		Start.settle(test);
		assertTrue(Start.visibleTexts(test.getWindow().getDecorView()).contains("AutoApplyUpdate: false"));

		// The menu exists in performance builds only (MainApplication.isPerformance()); its items are handled here.
		main.onOptionsItemSelected(new RoboMenuItem(1));
		// Written after item 1, so this entry must appear in the file.
		PerformanceLogger.timeStamp("TEST", "recorded while enabled");
		main.onOptionsItemSelected(new RoboMenuItem(2));
		// Written after item 2, so this entry must be missing from the file; item 3 then writes
		// the file.
		PerformanceLogger.timeStamp("TEST", "recorded while disabled");
		main.onOptionsItemSelected(new RoboMenuItem(3));
		File dir = MainApplication.getAppContext().getExternalFilesDir(null);
		// The external files directory can be null, so the test falls back to the internal files
		// directory and looks for the log in the same place either way.
		File log = new File(dir != null ? dir : MainApplication.getAppContext().getFilesDir(), "performance_metrics.txt");
		String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(written.contains("recorded while enabled"));
		assertFalse(written.contains("recorded while disabled"));
		main.onOptionsItemSelected(new RoboMenuItem(4));
		// Item 4 removes the log file entirely.
		assertFalse(log.exists());
	}
}

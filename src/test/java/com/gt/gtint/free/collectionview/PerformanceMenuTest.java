/*
 * Checks that, in the performance build, the collection screen's toolbar menu lists the
 * performance-log and code-coverage entries once StubServer is running and the app has launched.
 */
package com.gt.gtint.free.collectionview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The performance build (mvn test -Pperformance), from its start. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceMenuTest {

	/** J24: the collection screen's menu offers the performance and coverage logs. */
	@Test
	public void menuOffersThePerformanceLogs() throws Exception {
		StubServer.start();
		Activity activity = Start.launch();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		List<String> titles = new ArrayList<>();
		// Titles are read straight from the toolbar's Menu; the assertion matches exact English
		// text and shows the whole list if it fails.
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		assertTrue(titles.toString(), titles.contains("Enable Performance Log") && titles.contains("Write Code Coverage Data"));
	}
}

/*
 * Checks that the Robolectric application is the app's own singleton and that its start injected
 * UriUtils' static handler, read by reflection because the field is private. It also checks that
 * the graph hands out one SettingsService carrying the configured project id.
 */
package com.gt.gtint.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.utils.UriUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	@Test
	public void onCreateBuildsTheGraphAndInjectsTheStatics() throws Exception {
		MainApplication application = MainApplication.getApplication();
		assertSame(RuntimeEnvironment.getApplication(), application);
		ObjectGraph graph = application.getApplicationGraph();

		Field staticField = UriUtils.class.getDeclaredField("_externalIntentHandler");
		staticField.setAccessible(true);
		assertNotNull(staticField.get(null));

		SettingsService settings = graph.get(SettingsService.class);
		// The second get must return the same object, which means SettingsService is bound as a
		// single instance in the graph.
		assertSame(settings, graph.get(SettingsService.class));
		assertEquals("sample-publication", settings.getProjectId());
	}
}

/*
 * Test application that Robolectric starts in place of MainApplication; it resets shared static
 * state by reflection before the normal start. It zeroes ApplicationOpenHelper's instance counter
 * and nulls every static Dao field on the listed model classes, then lets MainApplication.onCreate
 * run.
 */
package com.gt.gtint.free;

import com.gt.gtint.free.persistence.ApplicationOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application Robolectric starts for each test (found by its name, Test + MainApplication). All tests share one
 * process, but each gets a new database: first the database helper's one-instance count and the models' cached DAOs
 * (bound to the previous test's database) are cleared.
 */
public class TestMainApplication extends MainApplication {

	/**
	 * Names are relative to com.gt.gtint.free. A model class that gains a cached DAO must be
	 * listed here, or its field keeps the previous test's DAO.
	 */
	private static final String[] MODELS_WITH_CACHED_DAO = {"entitlement.Entitlement", "model.Article", "model.Banner",
			"model.CardTemplate", "model.Collection", "model.DynamicBanner", "model.FilteredCollectionData", "model.Layout",
			"model.PagedChunk", "model.Publication", "model.SharedResource", "model.joins.ArticleSharedResource",
			"model.joins.CollectionElement", "model.joins.DynamicBannerSharedResource", "model.joins.LayoutCardTemplate",
			"model.joins.UnversionedReference", "model.preflight.MasterAccount"};

	@Override
	public void onCreate() {
		try {
			Field instanceCount = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
			instanceCount.setAccessible(true);
			((AtomicInteger) instanceCount.get(null)).set(0);
			for (String model : MODELS_WITH_CACHED_DAO) {
				for (Field field : Class.forName("com.gt.gtint.free." + model).getDeclaredFields()) {
					// Only fields declared exactly as Dao match; a field typed as a Dao subtype is
					// left alone.
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == Dao.class) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			// A renamed field or missing class stops the application start with this exception
			// instead of running the test on stale state.
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}

package com.gt.gtint.free;

import com.gt.gtint.free.persistence.ApplicationOpenHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application Robolectric starts for each test (found by its name, Test + MainApplication). All tests share one
 * process, where the database helper allows one instance only: the count of the previous test's app is cleared first.
 */
public class TestMainApplication extends MainApplication {

	@Override
	public void onCreate() {
		try {
			Field instanceCount = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
			instanceCount.setAccessible(true);
			((AtomicInteger) instanceCount.get(null)).set(0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}

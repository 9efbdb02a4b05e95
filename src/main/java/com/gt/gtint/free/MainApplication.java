/*
 * Builds the Dagger object graph when the process starts and exposes it, the application context
 * and a few process-wide values through static accessors that the rest of the app calls without
 * holding a reference to this object. onCreate must finish before any accessor that reads the
 * graph, since they dereference _application and its graph directly. Analytics is wired here too:
 * the launch is tracked once, and resume and pause signals from ActivityLifecycleService are
 * forwarded to AnalyticsTracker. The current publication reference is loaded lazily on first
 * request and cached until replaced.
 */
package com.gt.gtint.free;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.adobe.mobile.Config;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.ActivityLifecycleService;

import java.sql.SQLException;

import dagger.ObjectGraph;

/**
 * The application: holds the Dagger graph, the current activity and the publication being read.
 */
public class MainApplication extends Application {

	/**
	 * Set in onCreate and null before it runs, so static getters that dereference it throw a
	 * NullPointerException if called earlier.
	 */
	private static MainApplication _application;
	private static Context _appContext;
	private static Activity _currentActivity;
	private static UnversionedReference<Publication> _publication;
	/**
	 * Starts true in each process; only the setter changes it, and nothing here resets it.
	 */
	private static boolean _isFirstActivityLaunch = true;

	private ObjectGraph _applicationGraph;
	private AnalyticsTracker _analyticsTracker;

	// Signals hold their handlers weakly; these fields keep them for the life of the app.
	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			_analyticsTracker.onActivityResume(activity);
		}
	};

	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity activity) {
			_analyticsTracker.onActivityPause();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		_application = this;
		_appContext = getApplicationContext();
		Config.setContext(this);
		// Cleared so the first getPublication() goes to the database instead of using a cached
		// reference.
		_publication = null;
		// The field is assigned before injectStatics(), because static fields of type ObjectGraph
		// are filled through AppModule.provideApplicationGraph, which reads this field.
		_applicationGraph = ObjectGraph.create(new AppModule(this));
		_applicationGraph.injectStatics();

		// Hands the launch, and each activity's resume and pause, to the analytics SDK's lifecycle data.
		_analyticsTracker = _applicationGraph.get(AnalyticsTracker.class);
		_analyticsTracker.trackApplicationLaunched(this);
		ActivityLifecycleService activityLifecycleService = _applicationGraph.get(ActivityLifecycleService.class);
		// The tracker is assigned above before these handlers are added, because both handlers
		// dereference it whenever a signal fires.
		activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
	}

	public ObjectGraph getApplicationGraph() {
		return _applicationGraph;
	}

	public static MainApplication getApplication() {
		return _application;
	}

	public static Context getAppContext() {
		return _appContext;
	}

	public static String getResourceString(int resId) {
		return getAppContext().getString(resId);
	}

	public static boolean isTablet() {
		Configuration configuration = getAppContext().getResources().getConfiguration();
		// Tablet when the smallest width is at least 600dp or the screen size class is large or
		// above; e.g. a 411dp phone with a normal layout gives false, while a 600dp device is a
		// tablet by the first test alone.
		return configuration.smallestScreenWidthDp >= 600
				|| (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The authors' preview build: Preflight in the app's settings (the preflight variant's resources).
	 */
	public static boolean isPreflight() {
		return _application._applicationGraph.get(SettingsService.class).isPreflight();
	}

	/**
	 * The performance-logging build: Performance in the app's settings (the performance variant's resources).
	 */
	public static boolean isPerformance() {
		return _application._applicationGraph.get(SettingsService.class).isPerformance();
	}

	public static Activity getCurrentActivity() {
		return _currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		_currentActivity = activity;
	}

	public static boolean getIsFirstActivityLaunch() {
		return _isFirstActivityLaunch;
	}

	public static void setIsFirstActivityLaunch(boolean isFirstActivityLaunch) {
		_isFirstActivityLaunch = isFirstActivityLaunch;
	}

	/**
	 * The publication being read; loaded from the database, or created as a shell the first time.
	 */
	public static synchronized UnversionedReference<Publication> getPublication() {
		// Class-level synchronization means two threads asking at once get one publication rather
		// than each creating a shell. The class monitor is always taken before DATABASE_LOCK here,
		// so code already holding DATABASE_LOCK should not call this method.
		if (_publication == null) {
			SettingsService settingsService = _application._applicationGraph.get(SettingsService.class);
			String projectId = settingsService.getProjectId();
			synchronized (UnversionedReference.DATABASE_LOCK) {
				try {
					// Rows are keyed by "urn:" plus the project id, e.g. project id abc is looked
					// up as urn:abc. A SQLException is only logged and leaves the field null, so
					// the code below then creates a new shell.
					_publication = UnversionedReference.getDao().queryForId("urn:" + projectId);
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
				}
			}
			// No stored row, or a failed query: build a publication from the settings' project id
			// and href, hand it to backgroundPersist and keep its reference.
			if (_publication == null) {
				Publication publication = _application._applicationGraph.get(EntityFactory.class)
						.createPublication(projectId, settingsService.getPublicationHref());
				publication.backgroundPersist();
				_publication = publication.getPublication();
			}
		}
		return _publication;
	}

	/**
	 * Replaces the cached reference; passing null makes the next getPublication() load or create
	 * it again.
	 */
	public static synchronized void setPublication(UnversionedReference<Publication> publication) {
		_publication = publication;
	}

	public static String getViewerVersion() {
		return getPackageInfo().versionName;
	}

	public static String getGitHash() {
		// Returns the package versionCode as decimal text, e.g. 1234 becomes "1234".
		return String.valueOf(getPackageInfo().versionCode);
	}

	private static PackageInfo getPackageInfo() {
		try {
			return getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package is not expected to fail, so the checked exception
			// is rethrown unchecked instead of being passed on to every caller.
			throw new IllegalStateException(e);
		}
	}
}

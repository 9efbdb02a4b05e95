package com.gt.gtint.free.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gt.gtint.free.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {
  /**
   * Raising this number makes the helper call onUpgrade with the old and new versions on the next
   * open.
   */
  private static final int DATABASE_VERSION = 30;
  private static final String DATABASE_NAME = "com.gt.gtint.free.db";
  /** The application context of the one instance (a new application, e.g. a test's, gets its own). */
  private static WeakReference<Context> _instanceContext = new WeakReference<Context>(null);
  @Inject
  UpgradeHelper _upgradeHelper;

  @Inject
  public ApplicationOpenHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

    // One instance per application.
    synchronized (ApplicationOpenHelper.class) {
      if (_instanceContext.get() == context) {
        throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
      }
      _instanceContext = new WeakReference<Context>(context);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
      // intentionally empty
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    // _upgradeHelper is field-injected after construction, so it is set by the time the database
    // is opened through an injected instance.
    _upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
  }
}

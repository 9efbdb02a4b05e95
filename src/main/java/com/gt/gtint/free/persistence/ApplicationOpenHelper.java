/*
 * Opens the app's SQLite database through ORMLite, using table config from a raw resource, and
 * hands schema upgrades to an injected helper.
 */
package com.gt.gtint.free.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gt.gtint.free.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper {
  /**
   * Raising this number makes existing databases go through onUpgrade with the old and new
   * numbers.
   */
  private static final int DATABASE_VERSION = 30;
  private static final String DATABASE_NAME = "com.gt.gtint.free.db";
  private static final AtomicInteger _instanceCount = new AtomicInteger(0);
  @Inject
  UpgradeHelper _upgradeHelper;

  @Inject
  public ApplicationOpenHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

    // On a second construction the count goes from 1 to 2, is set back to 1, and the constructor
    // throws, so the count keeps matching the one live instance.
    if(_instanceCount.incrementAndGet() != 1) {
        _instanceCount.decrementAndGet();
        throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
    }
  }

  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
      // intentionally empty
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    _upgradeHelper.upgradeDatabase(database, oldVersion, newVersion);
  }
}

/*
 * Runs every schema step inside one transaction on the database the open helper passes in,
 * choosing each step by inspecting the stored data rather than by version number. Ids are typed
 * first, the unversionedreference table is created if missing, then the two auto-update columns
 * are added when absent. A throw from any step rolls back the whole upgrade, leaving the old
 * schema in place.
 */
package com.gt.gtint.free.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gt.gtint.free.analytics.AnalyticsAppEvents;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.persistence.upgrades.TypedIdsUpgrade;
import com.gt.gtint.free.persistence.upgrades.UnversionedReferenceUpgrade;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.SharedPreferencesFactory;
import com.gt.gtint.free.utils.StorageUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Migrates an older database to the current schema when the open helper reports an upgrade. The steps are
 * applied by what the stored data needs (untyped ids, no unversioned references yet, missing columns), so each
 * runs at most once whatever the old version number was.
 */
@Singleton
public class UpgradeHelper {
	@Inject SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject EntitlementService _entitlementService;
	@Inject FileUtils _fileUtils;
	@Inject BackgroundExecutor _backgroundExecutor;
	@Inject StorageUtils _storageUtils;
	@Inject SettingsService _settingsService;
	@Inject AnalyticsAppEvents _appEvents;

	/** Tables whose ids TypedIdsUpgrade prefixes with their type; any of them tells whether ids are typed. */
	private static final String[] TYPED_TABLES = {"publication", "collection", "layout", "cardtemplate", "article", "banner", "sharedresource"};

	@Inject
	public UpgradeHelper() {
	}

	public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		DpsLog.i(DpsLogCategory.DATABASE, "Upgrading database from version %d to %d", oldVersion, newVersion);
		// Nothing is committed unless every step succeeds: endTransaction without
		// setTransactionSuccessful rolls back.
		db.beginTransaction();
		try {
			if (hasUntypedIds(db)) {
				TypedIdsUpgrade.execute(db);
			}
			// Creating the table here lets the column steps below find it; on a database that
			// already has it they add only what is missing.
			if (!tableExists(db, "unversionedreference")) {
				UnversionedReferenceUpgrade.execute(db);
			}
			// SQLite fills DEFAULT 0 into existing rows, so references already stored start with 0
			// in both new columns.
			addColumnIfMissing(db, "unversionedreference", "forceAutoUpdate", "SMALLINT DEFAULT 0");
			addColumnIfMissing(db, "unversionedreference", "tryAutoUpdate", "SMALLINT DEFAULT 0");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * True when the table exists in the database.
	 */
	public static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = null;
		try {
			// The name is bound as a parameter; a row means the table exists, no row means it
			// doesn't.
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table});
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * True when a stored row of a typed table has an id without the "Type::::" prefix.
	 */
	private static boolean hasUntypedIds(SQLiteDatabase db) {
		// Tables are checked in array order, missing or empty ones are passed over, and the first
		// row found decides, e.g. an empty publication table is skipped and a first collection id
		// without "::::" means untyped; all empty gives false.
		for (String table : TYPED_TABLES) {
			if (tableExists(db, table)) {
				Cursor cursor = null;
				try {
					cursor = db.rawQuery("SELECT `id` FROM `" + table + "` LIMIT 1", null);
					if (cursor.moveToFirst()) {
						final String id = cursor.getString(0);
						// A null id counts as typed, so no upgrade runs because of it.
						return id != null && !id.contains("::::");
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return false;
	}

	private static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String definition) {
		if (!tableExists(db, table)) {
			return;
		}
		Cursor cursor = null;
		boolean found = false;
		try {
			// table_info returns one row per column; its name column is matched exactly, case
			// included.
			cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
			final int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (column.equals(cursor.getString(nameIndex))) {
					found = true;
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!found) {
			// Runs inside upgradeDatabase's transaction, so a failing ALTER undoes the earlier
			// steps too.
			db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + definition);
		}
	}
}

/*
 * Creates the unversionedreference table and fills it from the publication and collection tables:
 * for each distinct entityId it picks the row with the highest published value and stores that
 * row's id as both current and latest version.
 */
package com.gt.gtint.free.persistence.upgrades;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gt.gtint.free.persistence.UpgradeHelper;

public class UnversionedReferenceUpgrade {
	
	public static void execute(SQLiteDatabase db) {

		// Created before upgradeTable inserts into it; IF NOT EXISTS lets the statement run again
		// without error.
		db.execSQL("CREATE TABLE IF NOT EXISTS `unversionedreference` (`entityId` VARCHAR , `currentVersion` VARCHAR , `latestVersion` VARCHAR , PRIMARY KEY (`entityId`) );");

		upgradeTable(db, "publication");
		upgradeTable(db, "collection");
	}

	private static void upgradeTable(SQLiteDatabase db, String tableName) {
		if(UpgradeHelper.tableExists(db, tableName)) {
			Cursor entityIds = null;
			try {
				entityIds = db.query(true, tableName, new String[] {"entityId"}, null, null, null, null, null, null);
				while(entityIds.moveToNext()) {
					String entityId = entityIds.getString(0);
					Cursor entityResults = null;
					try {
						// Sorting by published DESC puts the newest version first, so moveToFirst
						// lands on the row to record.
						entityResults = db.query(false, tableName, new String[] {"id", "published"}, "`entityId` = ?", new String[] {entityId}, null, null, "published DESC", null);
						entityResults.moveToFirst();

						// newest published version of the entity
						String id = entityResults.getString(0);
						
						
						// entityId is the primary key, so an entityId already present, from either
						// table or an earlier run, makes execSQL throw.
						db.execSQL("INSERT INTO  `unversionedreference` (`entityId`, `currentVersion`, `latestVersion`) VALUES (?, ?, ?);", new Object[] {entityId, id, id});
					}
					finally {
						if(entityResults != null) {
							entityResults.close();
						}
					}	
				}
			}
			finally {
				if(entityIds != null) {
					entityIds.close();
				}
			}
		}
	}
	
}

/*
 * Rewrites stored identifiers in place so each key column carries a type prefix: a row's own id
 * such as 'abc' becomes 'Article::::abc', each reference to another entity gets the prefix of the
 * type it points to, and each publicationId gets 'urn:' in front. Each table is updated only if it
 * exists, so databases lacking some tables still upgrade. Running this twice would prefix the
 * values again, so it must run once per database.
 */
package com.gt.gtint.free.persistence.upgrades;

import android.database.sqlite.SQLiteDatabase;

import com.gt.gtint.free.persistence.UpgradeHelper;

public class TypedIdsUpgrade {

	public static void execute(SQLiteDatabase db) {
		// SQLite's || yields NULL when the old value is NULL, so a NULL reference stays NULL
		// rather than becoming a bare prefix.
		if(UpgradeHelper.tableExists(db, "collection")) {
			db.execSQL("UPDATE `collection` SET `layoutId` = 'Layout::::' || `layoutId`;");
		}
		if(UpgradeHelper.tableExists(db, "collectionelement")) {
			db.execSQL("UPDATE `collectionelement` SET `collectionId` = 'Collection::::' || `collectionId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
		}
		if(UpgradeHelper.tableExists(db, "layoutcardtemplate")) {
			db.execSQL("UPDATE `layoutcardtemplate` SET `layoutId` = 'Layout::::' || `layoutId`, `cardTemplateId` = 'CardTemplate::::' || `cardTemplateId`;");
		}
		if(UpgradeHelper.tableExists(db, "pagedchunk")) {
			db.execSQL("UPDATE `pagedchunk` SET `collectionId` = 'Collection::::' || `collectionId`;");
		}
		if(UpgradeHelper.tableExists(db, "tile")) {
			db.execSQL("UPDATE `tile` SET `articleId` = 'Article::::' || `articleId`;");
		}
		if(UpgradeHelper.tableExists(db, "articlesharedresource")) {
			db.execSQL("UPDATE `articlesharedresource` SET `article` = 'Article::::' || `article`, `sharedResource` = 'SharedResource::::' || `sharedResource`;");
		}
		if(UpgradeHelper.tableExists(db, "publication")) {
			db.execSQL("UPDATE `publication` SET `id` = 'Publication::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
		// The collection table was already updated above, but only for layoutId; this pass changes
		// its own id and publicationId, so no column gets two prefixes.
		if(UpgradeHelper.tableExists(db, "collection")) {
			db.execSQL("UPDATE `collection` SET `id` = 'Collection::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
		if(UpgradeHelper.tableExists(db, "layout")) {
			db.execSQL("UPDATE `layout` SET `id` = 'Layout::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
		if(UpgradeHelper.tableExists(db, "cardtemplate")) {
			db.execSQL("UPDATE `cardtemplate` SET `id` = 'CardTemplate::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
		if(UpgradeHelper.tableExists(db, "article")) {
			db.execSQL("UPDATE `article` SET `id` = 'Article::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
		if(UpgradeHelper.tableExists(db, "banner")) {
			db.execSQL("UPDATE `banner` SET `id` = 'Banner::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
		if(UpgradeHelper.tableExists(db, "sharedresource")) {
			db.execSQL("UPDATE `sharedresource` SET `id` = 'SharedResource::::' || `id`, `publicationId` = 'urn:' || `publicationId`;");
		}
	}
	
}

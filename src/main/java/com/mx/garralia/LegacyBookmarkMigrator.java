/*
 * Moves bookmarks from a legacy SQLite file into the bookmark table of the given database. migrate
 * picks the file name from the current account and opens the file only if it exists. It then
 * copies rows in one transaction on the target and closes the legacy handle whatever the outcome.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.util.DebugLog;

import java.io.File;

/**
 * Copies bookmarks from the legacy per-user database into the new table, then deletes the legacy
 * file; a copy that fails keeps the file.
 */
public final class LegacyBookmarkMigrator {
	private Context context;
	/**
	 * Open only while migrate runs; reset to null once closed.
	 */
	private SQLiteDatabase legacyDb;
	private SQLiteDatabase db;

	LegacyBookmarkMigrator(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	final void migrate() {
		String dbName;
		AccountManager.getInstance();
		String userName = AccountManager.getAccount().userId;
		if (TextUtils.isEmpty(userName)) {
			// With no user id the shared legacy name is used; a user id of 42 gives USER42.db.
			dbName = "mxbrowser.db";
		} else {
			dbName = "USER" + userName + ".db";
		}

		File file = context.getDatabasePath(dbName);
		boolean exist = file.exists();

		// openOrCreateDatabase would create an empty file if none existed, so it is called only
		// after the file is known to exist.
		if (exist && legacyDb == null) {
			legacyDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		}

		if (exist) {
			DebugLog.debug();
			boolean copied = false;
			try {
				copyBookmarks();
				copied = true;
			} catch (RuntimeException e) {
				// keep the legacy database file so its bookmarks are not lost
				DebugLog.debug();
			} finally {
				// delete legacy database file only after every bookmark was copied
				String path = legacyDb.getPath();
				String message = "delete old DB file:" + path;
				DebugLog.debug();
				// The handle is closed before the file is deleted, so the deletion does not act on
				// an open database.
				legacyDb.close();
				legacyDb = null;
				if (copied) {
					File legacyFile = new File(path);
					legacyFile.delete();
				}
			}

		}
	}

	private void copyBookmarks() {
		// The selection keeps rows whose type has the 2 bit set, for example types 2, 3, 6 and 7.
		Cursor cursor = legacyDb.query("bookmarks",
				new String[] { "_id", "guid", "parent_id", "level", "title",
						"url", "type", "order_val" }, " (type & 2) = 2", null,
				null, null, null);
		// If the query returns a null cursor, nothing is copied and migrate still treats the copy
		// as successful.
		if (cursor != null) {
			boolean hasNext;
			// Every insert runs in one transaction, so one failure skips setTransactionSuccessful
			// and rolls back all rows inserted so far.
			db.beginTransaction();
			try {
				hasNext = cursor.moveToFirst();
				while (hasNext) {
					ContentValues values = new ContentValues();
					values.put("_id", cursor.getLong(0));
					values.put("guid", cursor.getString(1));
					values.put("parent", cursor.getLong(2));
					values.put("level", cursor.getInt(3));
					values.put("title", cursor.getString(4));
					values.put("url", cursor.getString(5));
					int type = cursor.getInt(6);
					// Legacy type 6 maps to 1, and every other kept type, such as 2 or 3, maps to
					// 0.
					if (type == 6) {
						values.put("type", 1);
					} else {
						values.put("type", 0);
					}
					values.put("position", cursor.getInt(7));

					// insertOrThrow throws android.database.SQLException, a RuntimeException, when
					// an insert fails, which makes migrate keep the legacy file.
					db.insertOrThrow("bookmark", null, values);
					hasNext = cursor.moveToNext();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				cursor.close();
			}
		}
	}
}

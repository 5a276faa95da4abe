/*
 * Copies every row of the "quickdial" table in the given database into the quick dial store. It
 * keeps each row's title, URL, source and position and stores no icon bytes, so icons are fetched
 * later.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.DbColumns;
import com.mx.braretro.MxTask;

final class QuickDialLoadTask extends MxTask {
	final SQLiteDatabase database;

	QuickDialLoadTask(SQLiteDatabase database) {
		super(8388637);
		this.database = database;
	}

	@Override
	protected final void execute() {
		Cursor cursor = this.database.query("quickdial", DbColumns.siteColumns, null, null, null, null,
				null);
		// An empty table inserts nothing, and the cursor is still closed.
		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int qdType = cursor.getInt(cursor.getColumnIndex("source"));
				String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
				int position = cursor.getInt(cursor.getColumnIndex("position"));
				// For source 1 only the last path segment of the old icon URL is kept and appended
				// to a fixed base. For "a/b/c.png" the new URL ends in "c.png"; a value with no
				// slash is kept whole.
				if (qdType == 1) {
					String[] fileName = iconUrl.split("\\/");
					iconUrl = "http://mm.browser.example/webapp/quickdail/"
							+ fileName[fileName.length - 1];
				}
				// Rows are inserted with id -1, no icon bytes, deletable set, screen "normal", no
				// language and flag 0.
				QuickDialDao.insertQuickDial(-1, title, url, iconUrl, null, qdType, position, true,
						false, "normal", null, 0, false);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
}

/*
 * Startup sequence for quick dials, run on the async queue each time a listener registers. For a
 * signed-in, non-guest user it first copies the anonymous quick dial rows from the default browser
 * database into the quick dial store. It does this once per user name, and a preference flag
 * records that the copy is done. It then syncs with the resource file, requests missing icons,
 * uploads the id list to fetch carousels, requests carousel icons and tells every registered
 * listener to update. It refreshes the carousel only when the manager holds parsed items.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.mx.account.AccountManager;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;
import com.mx.garralia.util.DebugLog;

final class QuickDialInitTask implements Runnable {
	final QuickDialManager manager;
	final Context context;

	QuickDialInitTask(QuickDialManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public final void run() {
		QuickDialManager manager = this.manager;
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		AccountManager.getInstance();
		String userName = AccountManager.getAccount()
				.name;
		BrowserDatabaseHelper.getInstance();
		boolean hasDatabase = BrowserDatabaseHelper.isDefaultDatabaseAvailable();

		if (hasDatabase) {
			AccountManager.getInstance();

			// The flag key includes the user name, so each account copies the anonymous rows once,
			// no matter how often this task runs.
			if (!AccountManager.isGuest()
					&& !defaultSharedPreferences
							.getBoolean("HomeDataHasMoved" + userName, false)) {
				String msg = "moveAnonymousData to " + userName;
				DebugLog.info();
				SQLiteDatabase database = BrowserDatabaseHelper.getInstance()
						.getDefaultDatabase();
				// Only rows with source above 1 are read, in position order. Each is appended
				// after the current maximum position, so the copied rows keep their relative order
				// and follow the user's existing cells.
				Cursor cursor = database.query("mxquickdial",
						DbColumns.quickDialColumns, "source > 1", null,
						null, null, "position ASC");
				if (cursor != null && cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(cursor.getColumnIndex("quickdial_id"));
						String title = cursor.getString(cursor.getColumnIndex("title"));
						String url = cursor.getString(cursor.getColumnIndex("url"));
                        // A URL that is already stored is skipped, so running the copy again does
                        // not add duplicates.
                        if (!QuickDialDao.containsUrl(url)) {
                            int qdType = cursor.getInt(cursor.getColumnIndex("source"));
                            String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                            byte[] iconBytes = cursor.getBlob(cursor.getColumnIndex("icon"));
                            boolean deletable = cursor.getInt(cursor.getColumnIndex("deletable")) > 0;
                            String screen = cursor.getString(cursor.getColumnIndex("screen"));
                            String language = cursor.getString(cursor.getColumnIndex("language"));
                            int flag = cursor.getInt(cursor.getColumnIndex("flag"));
                            QuickDialDao.insertQuickDial(id, title, url, iconUrl, iconBytes, qdType, QuickDialDao.getMaxPosition() + 1, deletable, false, screen, language, flag, false);
                        }
                    } while (cursor.moveToNext());
				}

				if (cursor != null) {
					cursor.close();
				}

				// The flag is set even when the query returned no rows, so an empty anonymous
				// table is not checked again for this user.
				defaultSharedPreferences.edit().putBoolean("HomeDataHasMoved" + userName, true)
						.commit();
			}
		}

		// Order matters here: sync inserts rows before refreshIcons looks for missing icons, and
		// uploadIdList stores the server's carousel rows before refreshCarouselIcons looks for
		// carousel entries without icons.
		this.manager.syncQuickDials(this.context);
		this.manager.refreshIcons();
		DebugLog.info();
		QuickDialManager.uploadIdList(this.context);

		this.manager.refreshCarouselIcons();

		for (String key : this.manager.updaters.keySet()) {
			this.manager.updaters.get(key).updateQuickDial();
		}

		// itemList is filled only when syncQuickDials loaded the resource file during this run or
		// an earlier one.
		if (this.manager.itemList != null && this.manager.itemList.size() != 0) {
			CarouselManager.getInstance().refresh();
			return;
		}
	}
}

/*
 * Stores, reads and edits quick dial entries and their carousel rows in the browser's current
 * SQLite database, mostly through static methods that look the database up via
 * BrowserDatabaseHelper on each call. Inserts go through insertQuickDial, which checks the current
 * language's live rows for the same URL, then shifts positions to open a slot and writes the row
 * inside one transaction; the add helpers append at one past the largest stored position. Deletes
 * either remove the row and close the position gap or only set the deleted flag, and then send a
 * deleted broadcast carrying the URL. Many methods are static synchronized and share the class
 * lock, while getMaxPosition, getCount, containsUrl and most carousel methods are not. Methods
 * that return a Cursor leave closing it to the caller.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.util.CommonUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static; handler is the only shared field.
 */
public final class QuickDialDao {
	// Created by addQuickDialInBackground on its caller's thread, not when the class loads (that
	// may be on a pool thread).
	static Handler handler;
	/**
	 * Returns live rows for lng together with rows that have no language, ordered by position.
	 * String.valueOf turns a null lng into the text "null", so a null argument is never bound.
	 */
	public static synchronized Cursor queryByLanguage(String lng) {
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();

		String where = "deleted == 0 AND (language IS NULL OR language == ?)";
		Cursor cursor = db.query("mxquickdial",
				DbColumns.quickDialColumns, where, new String[] { String.valueOf(lng) }, null, null,
				"position ASC");
		String message = "getQuickDial threadinfo=" + Thread.currentThread();
		DebugLog.debug();
		return cursor;

	}

	/**
	 * Creates the toast handler only while the network is available, and only once; later calls
	 * leave an existing handler in place.
	 */
	private static void initHandler()
	{
		if (handler == null && CommonUtils.isNetworkAvailable()) {
			handler = new QuickDialToastHandler();
		}
	}

	/**
	 * Returns the new row id, or -1 when the URL is already live in the current language and
	 * isOverridable is false, or when the transaction throws IllegalStateException. The duplicate
	 * scan uses queryCurrentLanguage, so a match under another language or a null language does
	 * not block the insert.
	 */
	public static synchronized long insertQuickDial(int quickDialId, String title, String url,
			String iconUrl, byte[] icon, int source, int position,
			boolean deletable, boolean deleted, String screen, String language,
			int flag, boolean isOverridable) {
		String message = "insertQuickDialItem threadinfo=" + Thread.currentThread();
		DebugLog.debug();
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();

		// When a duplicate is found and isOverridable is set, the scan goes on and the new row is
		// still inserted, but stored with deleted set.
		Cursor cursor = queryCurrentLanguage();
		while (cursor != null && cursor.moveToNext()) {
			final int urlIdx = cursor.getColumnIndexOrThrow("url");
			final String checkUrl = cursor.getString(urlIdx);
			// The comparison uses the url argument as passed, before the trim and escapeSql steps
			// applied below to the stored value.
			if (checkUrl.equals(url)) {
				if(isOverridable)
				{
					deleted = true;
				}
				else
					return -1;
			}
		}
		if (cursor != null)
			cursor.close();

		long returnId;
		try {
			db.beginTransaction();
			// Opens a slot: every row at or after the target position moves down one, across all
			// languages and deleted rows. Inserting at 3 into positions 0..4 turns the old 3 and 4
			// into 4 and 5. The shift and the insert share one transaction, so a failure before
			// setTransactionSuccessful rolls both back.
			db.execSQL("UPDATE mxquickdial SET position=(position+1) WHERE position>=" + position);

			ContentValues values = new ContentValues();
			values.put("quickdial_id", quickDialId);
			// Title, url and icon URL are trimmed when non-null and then passed through
			// MiscUtils.escapeSql before storage.
			title = (title != null ? title.trim() : null);
			title = MiscUtils.escapeSql(title);
			values.put("title", title);
			url = (url != null ? url.trim() : null);
			url = MiscUtils.escapeSql(url);
			values.put("url", url);
			iconUrl = (iconUrl != null ? iconUrl.trim() : null);
			iconUrl = MiscUtils.escapeSql(iconUrl);
			values.put("icon_url", iconUrl);
			values.put("icon", icon);
			values.put("source", source);
			values.put("position",position);
			values.put("deletable", deletable);
			values.put("deleted", deleted);
			values.put("screen", screen);
			values.put("language", language);
			values.put("flag", flag);
			// SQLiteDatabase.insert reports a failed insert as -1 instead of throwing, and that
			// value is returned unchanged.
			returnId = db.insert("mxquickdial", null, values);
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			return -1;
		} finally {
			db.endTransaction();
		}
		return returnId;
	}

	public static synchronized long insertItem(QuickDialItemData item) {
		// Passes isOverridable false, so a URL already live in the current language yields -1.
		return insertItemWithFlag(item, false);
	}

	public static synchronized long insertItemWithFlag(QuickDialItemData item, boolean isOverridable) {
		// Copies each field of item into the matching insertQuickDial argument; item.id becomes
		// the quickdial_id column, not the row _id.
		return insertQuickDial(item.id, item.title, item.url, item.iconUrl, item.iconBytes,
				item.source, item.position, item.deletable, item.deleted,
				item.screen, item.language, item.flag, isOverridable);
	}

	/*****************************************************************
	 *
	 * add / insert
	 *
	 *****************************************************************/

	public static synchronized void addQuickDialInBackground(Context context, final String title, final String url) {
		// When the network is unavailable nothing is queued and no handler is created. The queued
		// task gets the caller's context with the title and url.
		if (CommonUtils.isNetworkAvailable()) {
			initHandler();
			AsyncQueue.getInstance().postAtFront(new QuickDialInsertTask(title,
					url, context));
		}
	}

	public static long addQuickDial(String title, String url)
	{
		// Adds an entry with no icon URL and no icon.
		return addQuickDialWithBitmap(title, url, null, null);
	}

	/**
	 * Returns -2 when containsUrl finds a live row with this exact URL in any language; otherwise
	 * appends with source 2, screen "normal", no language and flag 0. With positions 0..4 stored,
	 * getMaxPosition gives 4, the new row goes to 5 and the shift in insertQuickDial moves
	 * nothing.
	 */
	public static long addQuickDialWithBitmap(String title, String url, String iconUrl, Bitmap bitmap)
	{
		// check if it is already in QD
		if(containsUrl(url))
			return -2;
		else
			return insertQuickDial(-1, title, url, iconUrl, bitmap != null ? CommonUtils.bitmapToBytes(bitmap) : null,
					2, getMaxPosition() + 1, true, false, "normal", null, 0, false);
	}

	public static synchronized long addQuickDialWithDrawable(String title, String url, Drawable icon) {
		// The update broadcast and the refresh below run even when the insert returned -1.
		final long quickDialId = insertQuickDialWithDrawable(title, url, icon);
		broadcastUpdate("qd");
		QuickDialManager.getInstance().refreshAsync();
		return quickDialId;
	}

	/**
	 * Appends at one past the largest position with source 6. The icon must be a BitmapDrawable;
	 * any other Drawable throws ClassCastException, which the catch turns into -1, as it does for
	 * any other exception from the insert.
	 */
	private static synchronized long insertQuickDialWithDrawable(String title, String url, Drawable icon) {
		long id;
		try {
			final int maxP = getMaxPosition();
			id = insertQuickDial(-1, title, url, null, icon != null ? CommonUtils.bitmapToBytes(((BitmapDrawable) icon).getBitmap()) : null, 6, maxP + 1, true, false, "normal", null, 0, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			id = -1;
		}
		return id;
	}

	public static void notifyQuickDialChanged() {
		// Sends the same "qd" update broadcast that follows addQuickDialWithDrawable.
		broadcastUpdate("qd");
	}

	/**
	 * Sends the quick dial updated action with type as its extra through ActionBroadcastManager's
	 * global broadcast; "qd" is the type this class sends.
	 */
	public static void broadcastUpdate(String type) {
		DebugLog.info();
		Intent i = new Intent("com.mx.garralia.user.quickdial.updated");
		i.putExtra("type", type);
		ActionBroadcastManager.getInstance().sendGlobalBroadcast(i);
	}

	/**
	 * Largest position over every row, deleted or not and of any language; 0 when the aggregate
	 * row cannot be read.
	 */
	public static int getMaxPosition() {
		SQLiteDatabase mDb = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor c = mDb.query("mxquickdial",
				new String[] { "Max(position)" }, null, null,
				null, null, null);
		int result = 0;
		if (c.moveToFirst())
			result = c.getInt(c.getColumnIndex("Max(position)"));

		c.close();
		return result;
	}

	/**
	 * Counts every row, including ones flagged deleted and rows of other languages.
	 */
	public static int getCount() {
		SQLiteDatabase mDb = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor c = mDb.query("mxquickdial", new String[] { "Count(_id)" }, null, null, null, null, null);
		int result = 0;

		if (c.moveToNext())
			result = c.getInt(c.getColumnIndex("Count(_id)"));

		c.close();
		return result;
	}

	/*****************************************************************
	 *
	 * contains
	 *
	 *****************************************************************/

	public static boolean containsUrl(String url) {
		// True only when a row with exactly this URL exists and is not flagged deleted, in any
		// language. Null or empty input, and any exception from the query, give false.
		boolean result = false;
		// Bad URL (edge case); don't crash
		if (url == null || "".equals(url))
			return result;

		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("mxquickdial", DbColumns.quickDialColumns,
					"url =? AND deleted == 0", new String[] { url }, null, null, null);

			result = cursor.getCount() > 0;
			String message = "url: " + url + " count: " + cursor.getCount();
			DebugLog.debug();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/*****************************************************************
	 *
	 * remove / delete
	 *
	 *****************************************************************/

	//deletes via resId (DO NOT USE FOR URL!)
	public synchronized static int deleteById(long resId, boolean removeFromDb) {
		// Looks up the row by _id and hands the cursor to deleteFromCursor; returns the affected
		// row count, 0 when no row has that id or when the query throws SQLException.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor cursor;
		String selection = "_id=" + resId;
		int deleteCount = 0;
		try {
			cursor = db.query("mxquickdial", DbColumns.quickDialColumns, selection,
					null, null, null, null);
			deleteCount = deleteFromCursor(cursor, removeFromDb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteCount;
	}

	/**
	 * Acts only on the cursor's first row. With removeFromDb the row is deleted and the rows after
	 * it move up one; otherwise only deleted is set to true and every position stays as it is.
	 */
	private static int deleteFromCursor(Cursor cursor, boolean removeFromDb) {
		if (cursor != null && cursor.moveToNext()) {
			SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
			int taskAffectedRows;

			final String url = cursor.getString(cursor.getColumnIndex("url"));
			final int siteId = cursor.getInt(cursor.getColumnIndex("_id"));
			if (removeFromDb) {
				// update the remaining rows
				final int position =
					cursor.getInt(cursor.getColumnIndex("position"));

				// Deleting position 2 from 0..4 first turns 2, 3, 4 into 1, 2, 3; the target row
				// shifts too, but it is removed by the next statement.
				if (position >= -1) {
					db.execSQL("UPDATE mxquickdial"
							+ " SET position="
							+ "position-1 "
							+ "WHERE position"
							+ ">=" + position);
				}

				taskAffectedRows = db.delete("mxquickdial",
						"_id = " + siteId, null);
			} else {
				ContentValues values = new ContentValues();
				values.put("deleted", true);
				taskAffectedRows = db.update("mxquickdial", values,
						"_id = " + siteId, null);
			}
			
			cursor.close();
			
			// The deleted broadcast goes out whichever branch ran and whatever row count it
			// reported, with the URL in a one-element list.
			ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
			urls.add(url);
			Intent i = new Intent("com.mx.garralia.user.quickdial.deleted");
			i.putCharSequenceArrayListExtra("extra_quickdial_deleted_urls", urls);
			ActionBroadcastManager.getInstance().sendGlobalBroadcast(i);
			return taskAffectedRows;
		}
		return 0;
	}

	//deletes via url (DO NOT USE FOR RESID!)
	public synchronized static int deleteByUrl(String url) {
		// Removes the first row whose URL equals url, whatever its deleted flag or language, and
		// closes the position gap; other rows with the same URL stay. String.valueOf makes a null
		// url match the text "null".
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		String selection = "url=?";
		Cursor cursor = db.query("mxquickdial", DbColumns.quickDialColumns, selection, new String[] { String.valueOf(url) }, null, null, null);
		int deleteCount = deleteFromCursor(cursor, true);
		return deleteCount;
	}

	/*****************************************************************
	 *
	 * update
	 *
	 *****************************************************************/
	// writes the queued position values to the rows with the given ids
	private synchronized static void applyPositionValues(SQLiteDatabase mDb, HashMap<Integer, ContentValues> mPositionUpdateQ) {
		// Writes each queued ContentValues to the quickdial table row whose _id is its key, one
		// update per entry in HashMap order, with no transaction of its own.
		for (Integer id : mPositionUpdateQ.keySet()) {
			ContentValues value = mPositionUpdateQ.get(id);
			String message = "id: " + id + " position: "
					+ value.getAsInteger("position");
			DebugLog.debug();
			mDb.update("quickdial", value, "_id = " + id, null);
		}
	}

	public synchronized static void updateById(ContentValues values, long resId) {
		// Applies values as given to the row with this _id, with no escaping, broadcast or
		// refresh.
		SQLiteDatabase mDb = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		mDb.update("mxquickdial", values, "_id = " + resId, null);
	}

	public static synchronized void updateItem(QuickDialItemData item, long resId,
			boolean updatePosition) {
		// Overwrites the row's fields from item; position is written only when updatePosition is
		// set, and icon, language and flag are left as they are. Title and url are escaped without
		// the trim insertQuickDial applies, and icon_url is stored unchanged.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();

		ContentValues values = new ContentValues();
		values.put("quickdial_id", item.id);
		values.put("title", MiscUtils.escapeSql(item.title));
		values.put("url", MiscUtils.escapeSql(item.url));
		values.put("icon_url", item.iconUrl);
		values.put("source", item.source);
		values.put("deletable", item.deletable);
		values.put("deleted", item.deleted);
		values.put("screen", item.screen);

		if (updatePosition) {
			values.put("position", item.position);
		}
		db.update("mxquickdial", values, "_id = " + resId, null);
	}

	public static synchronized void updateItemPositions(ArrayList<QuickDialItemData> items) {
		// Writes each item's position to the row with its resId, without shifting other rows. Any
		// exception is caught and printed, which skips setTransactionSuccessful and rolls back
		// every update in the batch.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();

		db.beginTransaction();
		try {
			for (QuickDialItemData item : items) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("position", item.position);
				db.update("mxquickdial", initialValues, "_id=" + item.resId,
						null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized void removeOrphanedItems() {
		// Walks every source 6 row in position order and fully deletes those whose URL has no main
		// view addon from AddonUtils. Each delete goes through deleteById with removeFromDb true,
		// so later rows move up one and one deleted broadcast is sent per row.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor c = db.query("mxquickdial", DbColumns.quickDialColumns,
				"source=?", new String[] { "6" },
				null, null, "position ASC");
		try {
			final int urlIdx = c.getColumnIndexOrThrow("url");
			final int idx = c.getColumnIndexOrThrow("_id");
			while (c.moveToNext()) {
				final String url = c.getString(urlIdx);
				if (AddonUtils.findMainViewAddon(url) == null) {
					// Calling the synchronized deleteById while this method holds the class lock
					// works because Java monitors are reentrant.
					QuickDialDao.deleteById(c.getInt(idx), true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			c.close();
		}
	}

	public static synchronized boolean updateAsUrlEntry(String url) {
		// When any row has this URL, every such row gets the escaped URL as its title, a null icon
		// and source 6; returns whether such a row existed.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor c = db.query("mxquickdial", DbColumns.quickDialColumns,
				"url=?", new String[] { url }, null, null, null);
		boolean exist = c.moveToNext();
		if (exist) {
			ContentValues values = new ContentValues();
			String title = MiscUtils.escapeSql(url);
			values.put("title", title);
			values.put("icon", (byte[]) null);
			values.put("source", 6);
			db.update("mxquickdial", values, "url = ?", new String[] { url });
		}
		return exist;
	}

	public synchronized static void resetPositions(SQLiteDatabase db) {
		// Renumbers every row of the quickdial table on the given db 0, 1, 2 and onward in _id
		// order, ignoring the current positions. Ids 7, 3, 9 are read as 3, 7, 9 and get positions
		// 0, 1, 2.
		DebugLog.debug();

		@SuppressWarnings("unchecked")
		HashMap<Integer, ContentValues> updateQ = new HashMap();
		Cursor cursor = db.query("quickdial", DbColumns.siteColumns, null, null,
				null, null, "_id ASC");
		if (cursor.getCount() != 0) {
			final int siteIdIdx = cursor.getColumnIndexOrThrow("_id");
			cursor.moveToFirst();
			int index = 0;
			while (cursor.isAfterLast() == false) {
				final int qdId = cursor.getInt(siteIdIdx);
				ContentValues value = new ContentValues();
				value.put("position", index);
				updateQ.put(qdId, value);
				index++;
				cursor.moveToNext();
			}
		}
		cursor.close();
		// The new positions are collected first and written only after the cursor is closed.
		applyPositionValues(db, updateQ);
	}

	public synchronized static void dispatchResetTask(SQLiteDatabase db) {
		// Posts a QuickDialLoadTask for db to MainThreadHandler, so the work runs later rather
		// than within this call.
		MainThreadHandler.getInstance().post(new QuickDialLoadTask(db));
	}

	// -----------------------
	// TOUCH-ICON SPECIFIC ITEMS
	// -----------------------

	private synchronized static void updateIconUrl(long resId, String iconUrl) {
		// icon_url is bound as an argument, so the value is stored without escaping.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		db.execSQL("update mxquickdial set icon_url=? where _id=?", new Object[] { iconUrl, resId });
	}

	public static void updateIconUrlByWebUrl(String url, String touchIconUrl) {
		// Fills in the touch icon URL for the first live, iconless row with this URL, only while
		// its icon_url is still empty, and then starts an async refresh; a row that already has an
		// icon URL keeps it. This method is not synchronized itself; each helper it calls takes
		// the class lock separately.
		String message = "updateTouchIconUrlByWebUrl ThreadInfo=" + Thread.currentThread();
		DebugLog.debug();
		Cursor cursor = queryMissingIconByUrl(url);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
			boolean urlEmpty = TextUtils.isEmpty(iconUrl);
			if (urlEmpty) {
				long resId = cursor.getLong(cursor.getColumnIndex("_id"));
				QuickDialDao.updateIconUrl(resId, touchIconUrl);
				QuickDialManager.getInstance().refreshAsync();
			}
		}
		if (cursor != null)
			cursor.close();
	}

	// -----------------------
	// QUERY
	// -----------------------

	public synchronized static Cursor queryCurrentLanguage() {
		// Live rows whose language equals AppConfig.getLanguage(). Unlike queryByLanguage, rows
		// with a null language are left out, there is no ordering, and a query exception gives
		// null instead of throwing.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor cursor = null;
		String lang = AppConfig.getLanguage();
		String query = "select * from mxquickdial where deleted=0 AND language = ?";
		try {

			cursor = db.rawQuery(query, new String[] { String.valueOf(lang) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	public synchronized static Cursor queryMissingIcons() {
		// Every row with a null icon, deleted rows included; null when the query throws.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor cursor;
		try {
			cursor = db.query("mxquickdial",
					DbColumns.quickDialColumns, "icon is null",
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	private synchronized static Cursor queryMissingIconByUrl(String url) {
		// Bad URL (edge case); don't crash
		Cursor cursor = null;
		// Null or empty url returns null without touching the database; otherwise the result is
		// live rows with this exact URL and no icon, or null if the query throws.
		if (url == null || "".equals(url))
			return cursor;
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		try {
			cursor = db.query("mxquickdial",
					DbColumns.quickDialColumns,
					"url =? AND deleted == 0 AND icon is null",
					new String[] { url }, null, null, null);

			String message = "url: " + url + " count: " + cursor.getCount();
			DebugLog.debug();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public synchronized static HashMap<Integer, QuickDialItemData> getQuickDialsByLanguage(String language) {
		// Keys source 1 rows of this language by quickdial_id; the first row read for an id wins
		// and later duplicates are skipped. A null language drops the filter, so rows of any
		// source and language are read and every item's language field is null. Errors are printed
		// and whatever was collected so far is returned.
		HashMap<Integer, QuickDialItemData> map = new HashMap<Integer, QuickDialItemData>();
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		String where = null;
		String[] whereArgs = null;

		if(language != null ) {
			where = "source = 1 AND language = ?";
			whereArgs = new String[] { language };
		}

		Cursor cursor = null;
		try {
			cursor = db.query("mxquickdial", DbColumns.quickDialColumns, where, whereArgs, null, null, null);
			while (cursor.moveToNext()) {
				int qdId = cursor.getInt(cursor.getColumnIndex("quickdial_id"));
				if (!map.containsKey(qdId)) {
					int resId = cursor.getInt(cursor.getColumnIndex("_id"));
					QuickDialItemData temp = new QuickDialItemData();
					String qdUrl = cursor.getString(cursor.getColumnIndex("url"));
					String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					// Any positive user_modified value counts as a user-set title.
					boolean hasUserSetTitle = cursor.getInt(cursor.getColumnIndex("user_modified")) > 0;
					boolean isDeleted = cursor.getInt(cursor.getColumnIndex("deleted")) > 0;
					int position = cursor.getInt(cursor.getColumnIndex("position"));

					temp.resId = resId;
					temp.id = qdId;
					temp.url = qdUrl;
					temp.title = title;
					temp.iconUrl = iconUrl;
					temp.userModified = hasUserSetTitle;
					temp.deleted = isDeleted;
					temp.position = position;
					temp.language = language;
					map.put(qdId, temp);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return map;
	}

	public synchronized static HashMap<String, QuickDialItemData> getQuickDialsByHost() {
		HashMap<String, QuickDialItemData> result = new HashMap<String, QuickDialItemData>();
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance()
				.getCurrentDatabase();
		String where = "source = 1 AND language IS NOT NULL";
		Cursor qdCursor = null;
		try {
			qdCursor = db.query("mxquickdial",
					DbColumns.quickDialColumns, where, null, null, null, null);
			while (qdCursor.moveToNext()) {
				String qdUrl = qdCursor
						.getString(qdCursor.getColumnIndex("url"));
				String qdHost = Uri.parse(qdUrl).getHost();
				if (!TextUtils.isEmpty(qdHost)) {
					boolean containsHost = result.containsKey(qdHost);
					if (!containsHost) {
						QuickDialItemData temp = new QuickDialItemData();
						// Here the row's _id goes into resId; quickdial_id is not read.
						int qdId = qdCursor.getInt(qdCursor
								.getColumnIndex("_id"));
						String qdTitle = qdCursor.getString(qdCursor
								.getColumnIndex("title"));
						String qdIconUrl = qdCursor.getString(qdCursor
								.getColumnIndex("icon_url"));
						boolean hasUserSetTitle = qdCursor.getInt(qdCursor
								.getColumnIndex("user_modified")) > 0;
						boolean isDeleted = qdCursor.getInt(qdCursor
								.getColumnIndex("deleted")) != 0;

						temp.resId = qdId;
						temp.title = qdTitle;
						temp.url = qdUrl;
						temp.iconUrl = qdIconUrl;
						temp.userModified = hasUserSetTitle;
						temp.deleted = isDeleted;
						result.put(qdHost, temp);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (qdCursor != null)
				qdCursor.close();
		}
		return result;
	}

	public static HashMap<Integer, QuickDialItemData> getQuickDialsWithCarousel(String language)
	{
		// Left-joins each source 1 row of this language to its carousel rows on quickdial_id =
		// qd_id, sorted by position then carousel_pos, and keeps one item per quickdial_id. An
		// entry with two carousel rows comes back twice, and only the first row read for it is
		// used.
		HashMap<Integer, QuickDialItemData> result = new HashMap<Integer, QuickDialItemData>();
		Cursor qdCursor = null;
		try {
			String where = "source = 1 AND language = ?";
			SQLiteQueryBuilder.appendColumns(new StringBuilder(), DbColumns.joinedQuickDialColumns);
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("mxquickdial"
					+ " left join mxquickdial_carousel on "
					+ "(mxquickdial.quickdial_id="
					+ "mxquickdial_carousel.qd_id)");
			SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
			qdCursor = builder.query(database, DbColumns.joinedQuickDialColumns, where, new String[] { String.valueOf(language) }, null, null,
					"position asc,carousel_pos asc");
			while (qdCursor.moveToNext()) {
				int qdId = qdCursor.getInt(qdCursor.getColumnIndex("quickdial_id"));
				// -1 is the quickdial_id the add helpers store for user-added entries, so those
				// rows never enter the result.
				if(qdId != -1 && !result.containsKey(qdId))
				{
					QuickDialItemData temp = new QuickDialItemData();
					String qdUrl = qdCursor
							.getString(qdCursor.getColumnIndex("url"));
					String qdIconUrl = qdCursor.getString(qdCursor
							.getColumnIndex("icon_url"));
					boolean hasUserSetTitle = qdCursor.getInt(qdCursor
							.getColumnIndex("user_modified")) > 0;
					int version = qdCursor.getInt(qdCursor.getColumnIndex("version"));

					temp.id = qdId;
					temp.url = qdUrl;
					temp.iconUrl = qdIconUrl;
					temp.userModified = hasUserSetTitle;
					temp.version = version;
					result.put(qdId, temp);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (qdCursor != null)
				qdCursor.close();
		}
		return result;
	}

	public static Cursor queryCarousel()
	{
		// Every carousel row with the carousel columns.
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor cursor = database.query("mxquickdial_carousel",
				DbColumns.quickDialCarouselColumns, null, null, null, null, null);
		return cursor;
	}

	public static void insertCarouselItems(List<QuickDialCarouselItem> items)
	{
		// Inserts each item as a new carousel row in one transaction, trimming and escaping title,
		// url and icon URL as insertQuickDial does; existing rows are kept, so repeated calls add
		// further rows. Only IllegalStateException is caught.
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		try {
			database.beginTransaction();
			for(QuickDialCarouselItem item : items)
			{
				ContentValues values = new ContentValues();
				values.put("qd_id", item.qdId);
				String title = (item.title != null ? item.title.trim() : null);
				title = MiscUtils.escapeSql(title);
				values.put("carouse_title", title);
				values.put("version", item.version);
				values.put("carousel_pos", item.position);
				values.put("carousel_screen", item.screen);
				String url = (item.url != null ? item.url.trim() : null);
				url = MiscUtils.escapeSql(url);
				values.put("carouse_url", url);
				String iconUrl = (item.iconUrl != null ? item.iconUrl.trim() : null);
				iconUrl = MiscUtils.escapeSql(iconUrl);
				values.put("carousel_icon_url", iconUrl);
				values.put("carousel_icon", item.iconBytes);

				database.insert("mxquickdial_carousel", null, values);
			}

			database.setTransactionSuccessful();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public static void updateCarouselIcon(String iconUrl, byte[] iconBytes)
	{
		// Stores iconBytes on every carousel row whose icon URL equals iconUrl after the same trim
		// and escapeSql that insertCarouselItems applied when storing it.
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		ContentValues values = new ContentValues();
		values.put("carousel_icon", iconBytes);

		iconUrl = (iconUrl != null ? iconUrl.trim() : null);
		iconUrl = MiscUtils.escapeSql(iconUrl);

		database.update("mxquickdial_carousel", values,
				"carousel_icon_url='" + iconUrl + "'", null);
	}


	public static void deleteCarouselByQuickDialId(int qdId)
	{
		// Removes every carousel row for this quick dial id; the id is bound as its decimal text.
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		database.delete("mxquickdial_carousel",
				"qd_id= ?", new String[] {
						"" + qdId
		});
	}

	public static void deleteAllCarousel()
	{
		// Empties the carousel table.
		SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		database.delete("mxquickdial_carousel", null, null);
	}

	public synchronized static Cursor queryCarouselWithoutIcon() {
		// Carousel rows whose icon is still null; null when the query throws.
		SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		Cursor cursor;
		try {
			cursor = db.query("mxquickdial_carousel",
					DbColumns.quickDialCarouselColumns, "carousel_icon is null",
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	public static void addRecommendation(Context context, String qdid){
		// Opens the private qd_rcmd preferences and queues a PrefResetTask with them and qdid on
		// AsyncQueue, so the work runs later, not within this call.
		SharedPreferences pref = context.getSharedPreferences("qd_rcmd",
				Context.MODE_PRIVATE);
		AsyncQueue.getInstance().post(new PrefResetTask(pref,qdid));
	}
}

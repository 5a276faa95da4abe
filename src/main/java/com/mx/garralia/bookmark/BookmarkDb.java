/*
 * Static access to the single bookmark table, where type 0 rows are bookmarks and type 1 rows are
 * folders linked by a parent id, with 0 meaning the top level. Queries return open cursors that
 * the caller must close. Inserts go through insertRow, which fills in guid, parent, level,
 * position, timestamp, source and visit defaults. insertRow, updateBookmark and deleteBookmark set
 * the "sync" preference to true. Favicon work is queued on AsyncQueue: initialize retains icons
 * for all bookmark urls, and updateFavicon writes a received icon one second later.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebIconDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.AsyncQueue;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.MiscUtils;

public final class BookmarkDb
{
	/**
	 * A FaviconListener, whose onReceivedIcon routes each icon back to updateFavicon.
	 */
	private static WebIconDatabase.IconListener iconListener;
	
	static
	{
		iconListener = new FaviconListener();
	}

	/**
	 * Queues a RetainIconsTask on AsyncQueue instead of running it in the caller, so the icon
	 * database keeps favicons for every stored bookmark url.
	 */
	public static void initialize()
	{
		AsyncQueue.getInstance().post(new RetainIconsTask());
	}

	/**
	 * Cursor over the rows whose _id equals id; the caller closes it.
	 */
	public static final Cursor queryById(long id)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		final String whereClause = "_id=?";
		final String[] whereArgs = {Long.toString(id)};

		return db.query("bookmark",
		    DbColumns.bookmarkColumns, whereClause, whereArgs, null, null, null);
	}

	/**
	 * Children of a folder in stored position order; pass 0 for top-level rows.
	 */
	public static final Cursor queryChildren(long parentId)
	{
		return queryChildrenOrdered(parentId, "position");
	}

	/**
	 * orderBy becomes the ORDER BY text, and null leaves the row order unspecified.
	 */
	public static final Cursor queryChildrenOrdered(long parentId, String orderBy)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		final String whereClause = "parent=?";
		final String[] whereArgs = {Long.toString(parentId)};

		return db.query("bookmark",
		    DbColumns.bookmarkColumns, whereClause, whereArgs, null, null, orderBy);
	}

	/**
	 * Only the folder (type 1) children of parentId, in position order.
	 */
	public static final Cursor queryFolders(long parentId)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		final String whereClause = "parent=? AND type=?";
		final String[] whereArgs = {Long.toString(parentId),
		    Integer.toString(1)};

		return db.query("bookmark",
		    DbColumns.bookmarkColumns, whereClause, whereArgs, null, null, "position");
	}
	
	/**
	 * Matches bookmarks, never folders, whose title or url contains key anywhere, with the most
	 * visited first; for the key news the pattern is %news%.
	 */
	public static final Cursor search(CharSequence key)
	{
		final String whereArg = "%" + key + "%";
		
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		
		//searching only bookmarks and not folders
		final String whereClause = "type= ? AND ( title LIKE ? OR url LIKE ? )";
		final String[] whereArgs = {Integer.toString(0),
									whereArg, whereArg};
		
		return db.query("bookmark", 
						DbColumns.bookmarkColumns,
						whereClause,
						whereArgs,
						null,        //groupBy
						null,        //having
						"visits DESC");  // order by visit count
	}
	
	/**
	 * Looks up a top-level row (parent 0) by its exact title and returns its _id, or -1 when
	 * nothing matches; if several rows match, the first one returned wins.
	 */
	public static final long findRootFolderId(String title)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		long id = -1;
		
		final String whereClause = "parent=? AND title=?";
		final String[] whereArgs = {Long.toString(0), title};
		
		Cursor cur = db.query("bookmark",
				DbColumns.bookmarkColumns, 
				whereClause,
				whereArgs,
				null,
				null,
				null);
		if(cur != null)
		{
			try
			{
				if(cur.moveToFirst())
					id = cur.getLong(cur.getColumnIndexOrThrow("_id"));
			}
			finally
			{
				cur.close();
			}	
		}
		return id;
	}
	
	/**
	 * Returns the title of folder id, or null when id is missing or is a plain bookmark, because
	 * the where clause also requires type 1.
	 */
	public static final String getTitle(long id)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		String title = null;
		
		final String whereClause = "_id=? AND type= 1";
		final String[] whereArgs = {Long.toString(id)};
		Cursor cur = db.query("bookmark",
				DbColumns.bookmarkColumns,
				whereClause,
				whereArgs,
				null,
				null,
				null);
		if(cur != null)
		{
			try
			{
				if(cur.moveToFirst())
				{
					title = cur.getString(cur.getColumnIndex("title"));
				}
			}
			finally
			{
				cur.close();
			}
		}
		
		return title;
	}

	/**
	 * Returns -1 without touching the database when title or url is null or empty; otherwise
	 * returns the new row id from insertRow.
	 */
	public static final long insertBookmark(String title, String url, long parentId)
	{
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url))
		{
			return -1;
		}

		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("url", url);
		row.put("parent", parentId);
		row.put("type", 0);

		return insertRow(row);
	}

	/**
	 * Same as insertBookmark but for a type 1 row with no url; an empty title gives -1.
	 */
	public static final long insertFolder(String title, long parentId)
	{
		if (TextUtils.isEmpty(title))
		{
			return -1;
		}

		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("parent", parentId);
		row.put("type", 1);

		return insertRow(row);
	}

	/**
	 * Linear scan of one folder's direct children in which both title and url must equal the
	 * arguments, so a null title or url never matches; subfolders are not searched.
	 */
	public static boolean containsBookmark(long parentId, String title, String url)
	{
		Cursor cursor = BookmarkDb.queryChildrenOrdered(parentId, "position");
		if (cursor != null)
		{
			try
			{
				boolean hasNext = cursor.moveToFirst();
				int indexTitle = cursor.getColumnIndexOrThrow("title");
				int indexUrl = cursor.getColumnIndexOrThrow("url");
				while (hasNext)
				{
					String t = cursor.getString(indexTitle);
					String u = cursor.getString(indexUrl);
					if (title != null && title.equals(t)
					    && url != null && url.equals(u))
					{
						return true;
					}
					hasNext = cursor.moveToNext();
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Fills in each column the caller left out or set out of range, then inserts; insertOrThrow
	 * raises SQLException rather than returning -1 when the insert fails.
	 */
	private static long insertRow(ContentValues row)
	{
		SQLiteDatabase db;
		String value;
		
		// A missing or empty guid is replaced by the bytes from MiscUtils.generateUuidBytes,
		// Base64-encoded without line wrapping.
		if ( TextUtils.isEmpty(row.getAsString("guid")) )
		{
			value = new String(Base64.encode(MiscUtils.generateUuidBytes(), Base64.NO_WRAP));
			row.put("guid", value);
		}

		Long parentId = row.getAsLong("parent");
		// A missing or negative parent becomes 0, the top level.
		if(parentId == null || parentId < 0)
		{
			parentId = 0L;
			row.put("parent", parentId);
		}
		
		Integer level = row.getAsInteger("level");
		// Level is depth: top-level rows get 1, and other rows get one more than the parent's
		// stored level, so a parent at level 2 gives 3. A parent id absent from the table reads as
		// level 0, so its child gets 1.
		if (level == null || level < 0)
		{
			if(parentId == 0)
			{
				level = 1;
			}
			else
			{
				level = getLevel(parentId) + 1;
			}
			
			row.put("level", level);
		}

		Integer position = row.getAsInteger("position");
		// Appends after the current last child: if the highest position under the parent is 5, the
		// row gets 6; an empty folder gives 0 + 1 = 1.
		if (position == null || position < 0)
		{
			int max = getMaxPosition(parentId);
			position = 1 + max;

			row.put("position", position);
		}

		// containsKey is true even for a key the caller set to null, so an explicit null is kept
		// here and for src and visits.
		if (!row.containsKey("last_modify"))
		{
			long time = System.currentTimeMillis();
			row.put("last_modify", time);
		}

		if (!row.containsKey("src"))
		{
			row.put("src", 0);
		}

		// New rows start at one visit, the count that search sorts by.
		if (!row.containsKey("visits"))
		{
			row.put("visits", 1);
		}

		// keep the page's favicon in the WebView icon database
		WebIconDatabase.getInstance().retainIconForPageUrl(row.getAsString("url"));
		// The flag is set before the insert runs, so it stays set even if insertOrThrow then
		// throws.
		BrowserPreferences.getInstance().putBoolean("sync", true);
		
		db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
		return db.insertOrThrow(
			"bookmark",
			null,
			row);
	}

	/**
	 * Adds one to the visits counter in place with raw SQL; id is a long, so it is appended as
	 * plain digits.
	 */
	public static final void incrementVisits(long id)
	{
		BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		helper.getCurrentDatabase().execSQL("UPDATE bookmark SET visits=visits+1 WHERE _id=" + id);
	}

	/**
	 * Only non-empty title and url are written, so null or "" leaves them unchanged. A null
	 * parentId keeps the row where it is. A parentId of 0 moves the row to the end of the top
	 * level at level 1. Any other parentId must be an existing folder, or IllegalArgumentException
	 * is thrown before anything is written. last_modify is refreshed on every successful call.
	 */
	public static final void updateBookmark(long id, Long parentId, String title, String url)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		ContentValues row = new ContentValues();

		if (!TextUtils.isEmpty(title))
		{
			row.put("title", title);
		}

		if (!TextUtils.isEmpty(url))
		{
			row.put("url", url);
		}

		int level = 1;
		if (parentId != null)
		{
			if(parentId == 0)
			{
				// if parentId set to 0 then folder will be in top level
				int max = getMaxPosition(parentId);
				row.put("position", max + 1);		
				row.put("level", level);
			}
			else
			{
				boolean isFolder = false;
				Cursor cursor = BookmarkDb.queryById(parentId);
				if (cursor != null)
				{
					try
					{
						if (cursor.moveToFirst())
						{
							int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
							if (type == 1)
							{	
								isFolder = true;
								int max = getMaxPosition(parentId);
								row.put("position", max + 1);
								// The new level is the parent folder's level plus one, so a parent
								// at 2 gives 3.
								level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
								row.put("level", level+1);
							}
						}
					}
					finally
					{
						cursor.close();
					}
				}
				if(!isFolder)
					throw new IllegalArgumentException("invalid parent:" + parentId);
			}
			row.put("parent", parentId);
		}
		
		row.put("last_modify", System.currentTimeMillis());
		
		db.update("bookmark",
		    row, "_id=?", new String[]
		    {Long.toString(id)});
		
		BrowserPreferences.getInstance().putBoolean("sync", true);

	}

	/**
	 * Removes only this one row; a folder's children are not touched here, which is what
	 * deleteTree is for.
	 */
	public static final void deleteBookmark(long id)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		db.delete("bookmark", "_id=?", new String[]
		    {Long.toString(id)});
		
		BrowserPreferences.getInstance().putBoolean("sync", true);
	}

	/**
	 * Runs the whole recursive delete in one transaction: if anything throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back every row removed so far.
	 */
	public static final void deleteTree(long id)
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();
		db.beginTransaction();
		try
		{
			deleteRecursive(id);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Depth-first: each bookmark child is deleted, each folder child recurses, and the folder
	 * itself goes last, after its cursor is closed. Each deleteBookmark call also sets the sync
	 * flag.
	 */
	private static final void deleteRecursive(long id)
	{
		final Cursor cursor = BookmarkDb.queryChildrenOrdered(id, "position");
		if (cursor != null)
		{
			try
			{
				boolean hasNext = cursor.moveToFirst();
				int indexId = cursor.getColumnIndexOrThrow("_id");
				int indexType = cursor.getColumnIndexOrThrow("type");
				while (hasNext)
				{
					long childId = cursor.getLong(indexId);
					int type = cursor.getInt(indexType);
					if (type != 1)
					{
						deleteBookmark(childId);
					}
					else
					{
						// go in deep
						deleteRecursive(childId);
					}
					hasNext = cursor.moveToNext();
				}
			}
			finally
			{
				cursor.close();
			}
		}

		// delete the folder itself
		deleteBookmark(id);
	}

	/**
	 * Defers the write by 1000 ms on AsyncQueue; the PNG encoding and the update happen in
	 * FaviconUpdateTask.
	 */
	public static final void updateFavicon(String url, Bitmap bitmap)
	{
		AsyncQueue.getInstance().postDelayed(new FaviconUpdateTask(url, bitmap), 1000L);
	}

	/**
	 * Finds the highest position among parentId's children by sorting descending with LIMIT 1;
	 * returns 0 when the folder is empty, so the next position starts at 1.
	 */
	private static final int getMaxPosition(long parentId)
	{
		final int ret;
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();

		Cursor cur = db.query("bookmark",
				DbColumns.bookmarkColumns,
				"parent=?",
				new String[] {Long.toString(parentId)},
				null,
				null,
				"position DESC",
				"1");    // LIMIT 1
		if (cur != null)
		{
			try
			{
				boolean hasFirst = cur.moveToFirst();
				if (hasFirst)
				{
					ret = cur.getInt(cur.getColumnIndexOrThrow("position"));
				}
				else
				{
					ret = 0;
				}
			}
			finally
			{
				cur.close();
			}
		}
		else
		{
			ret = 0;
		}

		return ret;
	}
	
	/**
	 * Counts every row, folders included, fetching only the _id column.
	 */
	public static final long getCount()
	{
		BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		SQLiteDatabase db = helper.getCurrentDatabase();
		
		Cursor c = db.query("bookmark", new String[] {"_id"}, null, null, null, null, null);
		
		int count = c.getCount();
		c.close();
		
		return count;
	}
	
	/**
	 * Stored level of the row whose id is parentId, or 0 when there is no such row.
	 */
	private static int getLevel(long parentId)
	{
		final int level;
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();

		Cursor cur = db.query("bookmark",
				DbColumns.bookmarkColumns,
				"_id=?",
				new String[] {Long.toString(parentId)},
				null,
				null,
				null);
		if (cur != null)
		{
			try
			{
				boolean hasFirst = cur.moveToFirst();
				if (hasFirst)
				{
					level = cur.getInt(cur.getColumnIndexOrThrow("level"));
				}
				else
				{
					level = 0;
				}
			}
			finally
			{
				cur.close();
			}
		}
		else
		{
			level = 0;
		}
		
		StringBuilder logr = new StringBuilder();
		logr.append("getLevel").append("; id=").append(parentId).append("; level:").append(level);
		DebugLog.verbose();
		
		return level;
	}
}

/*
 * Walks every bookmark row (type 0) and asks the WebView icon database to retain the icon for each
 * url, so favicons for saved pages are kept.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebIconDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;

final class RetainIconsTask implements Runnable
{
	public final void run()
	{
		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();

		final String whereClause = "type=?";
		final String[] whereArgs = {Integer.toString(0)};

		Cursor cursor = db.query("bookmark",
		    DbColumns.bookmarkColumns, whereClause, whereArgs, null, null, null);
		if (cursor != null)
		{
			try
			{
				WebIconDatabase iconDb = WebIconDatabase.getInstance();
				int indexUrl = cursor.getColumnIndexOrThrow("url");
				boolean hasNext = cursor.moveToFirst();
				while (hasNext)
				{
					iconDb.retainIconForPageUrl(cursor.getString(indexUrl));
					hasNext = cursor.moveToNext();
				}
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
	}
}

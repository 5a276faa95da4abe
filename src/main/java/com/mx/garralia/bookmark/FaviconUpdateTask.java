/*
 * Stores one favicon, encoded as PNG, in every bookmark row whose url starts with the page's base
 * url, and logs the row count and the time taken.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;

import java.io.ByteArrayOutputStream;

final class FaviconUpdateTask implements Runnable
{
	final String url;
	final Bitmap bitmap;

	FaviconUpdateTask(String url, Bitmap bitmap)
	{
		this.url = url;
		this.bitmap = bitmap;
	}

	public final void run()
	{
		// Nothing is written for an empty url or a missing bitmap.
		if (TextUtils.isEmpty(url) || bitmap == null)
		{
			DebugLog.warn();
			return;
		}

		ContentValues row = new ContentValues();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		row.put("favicon", out.toByteArray());

		final BrowserDatabaseHelper helper = BrowserDatabaseHelper.getInstance();
		final SQLiteDatabase db = helper.getCurrentDatabase();

		final String baseUrl = HashUtils.getBaseUrl(url);
		StringBuilder logr = new StringBuilder();
		logr.append("updateFavicon(); base url:").append(baseUrl);
		DebugLog.debug();

		// Only type 0 rows are updated; for a base url B the pattern is B%, so every bookmark url
		// beginning with B gets this icon.
		final String whereClause = "type=? AND url LIKE ?";
		final String[] whereArgs = {Integer.toString(0),
		    baseUrl + '%'};

		final long now = System.currentTimeMillis();
		final int ret = db.update("bookmark", row, whereClause, whereArgs);
		final long end = System.currentTimeMillis();

		logr.setLength(0);
		logr.append("update favicon; [").append(ret)
    		.append("] rows; [")
    		.append(end - now)
    		.append("] ms; url:").append(baseUrl)
    		.append(";ThreadInfo=").append(Thread.currentThread());
		DebugLog.debug();
	}
}

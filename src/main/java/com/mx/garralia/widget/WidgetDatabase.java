package com.mx.garralia.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mx.garralia.DbColumns;
import com.mx.garralia.ReaderItemUri;
import com.mx.garralia.ReaderUri;

/**
 * Database service for desktop widget. you can get info which you wanted.
 * 
 */
public final class WidgetDatabase {
	/**
	 * Read the channel items information, newest update first
	 * 
	 * @param context
	 * @param sectionId
	 *            Channel ID
	 * @return Channel items info cursor object
	 */
	public static synchronized Cursor queryItemsByUpdate(Context context, String sectionId) {
		Uri uri = ReaderItemUri.READER_ITEM_URI;
		String where = " section_id=?";
		String sort = "item_updated desc";
		return queryProvider(context, uri, DbColumns.newsItemColumns, where,
				new String[] { sectionId }, sort);
	}
	/**
	 * Read the channel items information, top news first
	 * @param context
	 * @param sectionId	Channel ID
	 * @return Channel items info cursor object
	 */
	public static synchronized Cursor queryItemsByTop(Context context, String sectionId) {
		Uri uri = ReaderItemUri.READER_ITEM_URI;
		String where = " section_id=?";
		String sort = "top_news desc,item_id desc";
		return queryProvider(context, uri, DbColumns.newsItemColumns, where,
				new String[] { sectionId }, sort);
	}
	
	/**
	 * Read the all channel information that in the channel list
	 * @param context
	 * @return Channels info cursor object
	 */
	public static synchronized Cursor queryLocalizedSections(Context context) {
		// The locale code is pasted into the SQL text rather than bound; rows with no language
		// match every locale.
		String where = "(language like '%"
						 + getLocaleCode(context) + "%' or "
						 + "language IS NULL) and "
						 + "status=1";
		return queryProvider(context, ReaderUri.READER_URI,
				DbColumns.newsChannelColumns, where, null, "position asc");
	}
	/**
	 * Determine whether an active channel with the given id exists
	 * @param context
	 * @param sectionId	Channel ID
	 * @return true if it exists else false
	 */
	public static synchronized boolean hasActiveSection(Context context,
			String sectionId) {
		// Only channels with status 1 count as active.
		String where = " status=1"
				+ " and section_id"
				+ " = ?";
		Cursor c = queryProvider(context, ReaderUri.READER_URI,
				DbColumns.newsChannelColumns, where, new String[] { sectionId },
				"position asc");
		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		} else {
			if (c != null)
				c.close();
			return false;
		}
	}
	/**
	 * Get the channel info by channel id
	 * @param context
	 * @param sectionId	Channel ID
	 * @return The channel info cursor object
	 */
	public static synchronized Cursor querySectionById(Context context,
			String sectionId) {
		// Unlike the channel list, rows with a null language never match here.
		String where = " section_id=? and "
				+ "language like '%" + getLocaleCode(context) + "%'";
		return queryProvider(context, ReaderUri.READER_URI,
				DbColumns.newsChannelColumns, where, new String[] { sectionId },
				"position asc");
	}

	/**
	 * Count the channels which is existed
	 * @param context
	 * @return	The count number
	 */
	public static synchronized int countSections(Context context) {
		Cursor c = queryProvider(context, ReaderUri.READER_URI,
				DbColumns.newsChannelColumns, null, null, null);
		// A null cursor counts as zero channels.
		int count = c != null ? c.getCount() : 0;
		if (c != null)
			c.close();
		return count;
	}
	/**
	 * Mark the item is readed
	 * @param context
	 * @param itemId	Item ID
	 * @param sectionId	Channel ID
	 */
	public static void markItemRead(Context context, int itemId,
			String sectionId) {
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		Uri uri = ReaderItemUri.READER_ITEM_URI;
		// The item id is an int so it is inlined; the section id is bound as an argument.
		String where = " item_id=" + itemId
				+ " and section_id=?";
		context.getContentResolver().update(uri, values, where, new String[] { sectionId });
	}
	/**
	 * Get the current language and country code
	 * @param context
	 * @return The code as language_country
	 */
	public static String getLocaleCode(Context context) {
		// Gives codes like en_US; the country part is empty when the locale has none, e.g. en_.
		return context.getResources().getConfiguration().locale.getLanguage()
				+ "_" 
				+ context.getResources().getConfiguration().locale.getCountry();
	}

	private static Cursor queryProvider(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(
				uri, projection, selection, selectionArgs, sortOrder);
	}
}

package com.mx.garralia.widget;

import android.content.Context;
import android.database.Cursor;

/**
 * Help class for query the data for desktop widget
 */
public final class WidgetDataLoader {

	/**
	 * Load the data for desktop widget
	 * 
	 * @param context
	 *            Show the desktop widget current context
	 * @param cursor
	 *            The database cursor object
	 * @param channelCount
	 *            The channel count
	 * @param start_position
	 *            The starting index in the channel query to store the infomation
	 * @param skip_position
	 *            The request count (the loop for request cursor)
	 * @param data
	 *            The wdiget data object
	 * @return The load result
	 * @throws Exception
	 *             if the cursor cannot move to the requested position
	 */
	public static LoadResult loadWidgetData(Context context, Cursor cursor,
			int channelCount, int start_position, int skip_position,
			WidgetItemData data) throws Exception {
		// Each recursion advances start_position by one and skip_position by one, so at most
		// channelCount tries are made before UN_INIT.
		LoadResult result;
		if (cursor.moveToPosition(start_position)) {
			String channelId = cursor.getString(cursor.getColumnIndex("section_id"));
			String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
			// The default channel just load a parent info
			if (channelId.startsWith("default")) {
				Cursor parentCursor = WidgetDatabase.querySectionById(context, parentId);
				if (parentCursor != null && parentCursor.moveToFirst()) {
					parentId = parentCursor.getString(parentCursor.getColumnIndex("parent_id"));
					parentCursor.close();
				} else {
					if (parentCursor != null)
						parentCursor.close();
					if (skip_position < channelCount) {
						// Loop to searching the channel that is init
						start_position = (start_position + 1) % channelCount;
						result = loadWidgetData(context, cursor, channelCount,
								start_position, ++skip_position, data);
					} else {
						result = LoadResult.UN_INIT;
					}
					return result;
				}
			}
			// set the channel infomation
			data.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
			data.setSectionId(channelId);
			data.setChannelTitle(cursor.getString(cursor.getColumnIndex("title")));
			data.setLocale(WidgetDatabase.getLocaleCode(context));
			// Closes the caller's cursor; the caller must not use it after this call, on any path
			// through here that reaches a result.
			cursor.close();
			// set the resource icon for channel item
			cursor = WidgetDatabase.querySectionById(context, parentId);
			if (cursor != null && cursor.moveToFirst()) {
				String s = "widget_" + cursor.getString(cursor.getColumnIndex("icon_url"));
				// Yields 0 when no drawable named widget_ plus the icon value exists.
				int resId = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
				data.setIconId(resId);
			}
			if (cursor != null)
				cursor.close();
			// The channel item carrying information
			cursor = WidgetDatabase.queryItemsByUpdate(context, data.getSectionId());
			if (cursor != null && cursor.moveToFirst()) {
				data.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
				data.setItemTitle(cursor.getString(cursor.getColumnIndex("title")));
				data.setUpdateTime(cursor.getLong(cursor.getColumnIndex("item_updated")));
				cursor.close();
				result = LoadResult.NORMAL;
			} else {
				if (cursor != null)
					cursor.close();
				result = LoadResult.NON_DATA;
			}
		} else {
			// The passed cursor is closed before throwing, so callers must not reuse it.
			cursor.close();
			throw new Exception("The request move failure!");
		}
		return result;
	}

}

/*
 * Static access to the reader and reader_item tables of mxcommon.db, which is fetched through
 * BrowserDatabaseHelper on every call. Most channel queries filter by the current language from
 * ReaderConfig, and a row with a null language matches any language. Helpers that return
 * ChannelInfo, ReaderItem, lists or maps copy the rows and close their cursors in finally; the
 * query methods return open cursors that the caller must close. A news row is found by section id
 * plus item id, and its info type travels in ReaderItem.parentId.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader's channels ("reader") and news ("reader_item") in mxcommon.db. A channel row belongs
 * to a language, or to every language when its language is null, as the default channels are
 * until the catalogue names them. Status 1 marks a subscribed channel. In a news row, info_type
 * is "1" for a summary and "2" for the full text.
 */
public final class NewsDbHelper {
    /**
     * The bookmark channel's section id: getChannelIds and getChannels leave it out, while
     * queryChannels keeps it.
     */
    private static final String BOOKMARK_SECTION = "reader_bookmark";

    private NewsDbHelper() {
    }

    static SQLiteDatabase getDatabase() {
        return BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
    }

    // -----------------------
    // channels
    // -----------------------

    public static boolean channelExists(String sectionId, String language) {
        // The null-language test makes a default channel count as present for any language passed
        // in.
        Cursor cursor = getDatabase().query("reader", new String[] { "_id" },
                "section_id=? AND (language=? OR language IS NULL)",
                new String[] { sectionId, language }, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the channel after the last position, with the catalogue's status as its first
     * subscription state.
     */
    public static void insertChannel(ChannelInfo channel) {
        SQLiteDatabase db = getDatabase();
        int position = 0;
        // MAX over an empty table still returns one row, holding NULL, hence the isNull test:
        // stored positions 0 to 4 give the new channel 5, and an empty table gives 0.
        Cursor cursor = db.rawQuery("SELECT MAX(position) FROM reader", null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                position = cursor.getInt(0) + 1;
            }
        } finally {
            cursor.close();
        }

        // channelValues supplies only the catalogue fields, so section_id, status and position are
        // written here, on insert only.
        ContentValues values = channelValues(channel);
        values.put("section_id", channel.sectionId);
        values.put("status", channel.status);
        values.put("position", position);
        db.insert("reader", null, values);
    }

    /**
     * Rewrites the catalogue fields of the channel; its status, position and head stay, so the
     * user's subscription is kept.
     */
    public static void updateChannel(ChannelInfo channel) {
        // The language column is also rewritten from sectionTag, so a matching row whose language
        // was null becomes tied to that tag after this update.
        getDatabase().update("reader", channelValues(channel),
                "section_id=? AND (language=? OR language IS NULL)",
                new String[] { channel.sectionId, channel.sectionTag });
    }

    private static ContentValues channelValues(ChannelInfo channel) {
        ContentValues values = new ContentValues();
        values.put("title", channel.title);
        values.put("description", channel.description);
        values.put("icon_url", channel.iconUrl);
        values.put("parent_id", channel.parentId);
        // sectionTag is what is stored as the row's language; toChannel reads it back into
        // sectionTag.
        values.put("language", channel.sectionTag);
        values.put("sort_id", channel.sortId);
        return values;
    }

    /**
     * Sets the title and parent of the channel to the given ones.
     */
    public static void replaceChannel(String sectionId, ChannelInfo channel) {
        ContentValues values = new ContentValues();
        values.put("title", channel.title);
        values.put("parent_id", channel.parentId);
        // Matches every row with this section id, whatever its language.
        getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
    }

    public static String getParentId(String sectionId) {
        Cursor cursor = getDatabase().query("reader", new String[] { "parent_id" },
                "section_id=?", new String[] { sectionId }, null, null, null);
        try {
            // Only the first matching row is read; with no row the result is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void setParentId(String sectionId, String parentId) {
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
    }

    /**
     * The ids of the channels of the current language, the bookmark channel left out.
     */
    public static ArrayList<String> getChannelIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // No status filter and no ordering, so unsubscribed channels are included in whatever
        // order the table returns.
        Cursor cursor = getDatabase().query("reader", new String[] { "section_id" },
                "(language=? OR language IS NULL) AND section_id<>?",
                new String[] { ReaderConfig.getLanguage(), BOOKMARK_SECTION }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * The subscribed channels of the current language in their order, the bookmark channel left
     * out since it has nothing to load.
     */
    public static ArrayList<ChannelInfo> getChannels() {
        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        // A null column list selects every column, which toChannel needs.
        Cursor cursor = getDatabase().query("reader", null,
                "status=1 AND (language=? OR language IS NULL) AND section_id<>?",
                new String[] { ReaderConfig.getLanguage(), BOOKMARK_SECTION }, null, null,
                "position ASC");
        try {
            while (cursor.moveToNext()) {
                channels.add(toChannel(cursor));
            }
        } finally {
            cursor.close();
        }
        return channels;
    }

    /**
     * The channel stored for this language, or null.
     */
    public static ChannelInfo getChannel(String sectionId, String language) {
        Cursor cursor = getDatabase().query("reader", null,
                "section_id=? AND (language=? OR language IS NULL)",
                new String[] { sectionId, language }, null, null, null);
        try {
            // When several rows match, only the first one is returned.
            return cursor.moveToFirst() ? toChannel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Expects a full row, as from a query with a null column list; every field is looked up by
     * column name.
     */
    private static ChannelInfo toChannel(Cursor cursor) {
        ChannelInfo channel = new ChannelInfo();
        channel.sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
        channel.title = cursor.getString(cursor.getColumnIndex("title"));
        channel.description = cursor.getString(cursor.getColumnIndex("description"));
        channel.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        channel.parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
        channel.sectionTag = cursor.getString(cursor.getColumnIndex("language"));
        channel.status = cursor.getInt(cursor.getColumnIndex("status"));
        channel.sortId = cursor.getInt(cursor.getColumnIndex("sort_id"));
        return channel;
    }

    /**
     * Removes the channel and all its news.
     */
    public static void deleteChannel(String sectionId) {
        SQLiteDatabase db = getDatabase();
        // The news are deleted by section id alone, so this removes the channel for every
        // language.
        db.delete("reader", "section_id=?", new String[] { sectionId });
        db.delete("reader_item", "section_id=?", new String[] { sectionId });
    }

    /**
     * The categories of the subscribe page: the catalogue's top channels of the current language,
     * in the catalogue's order.
     */
    public static Cursor queryCategories() {
        // parent_id 0 marks a top channel; sorting on _id after sort_id gives a fixed order when
        // two categories share a sort id.
        return getDatabase().query("reader", new String[] { "_id", "title", "section_id" },
                "parent_id=0 AND (language=? OR language IS NULL)",
                new String[] { ReaderConfig.getLanguage() }, null, null, "sort_id ASC, _id ASC");
    }

    /**
     * The channels of one category of the subscribe page: the category itself, then its
     * subchannels in the catalogue's order.
     */
    public static Cursor queryCategoryChannels(String categoryId) {
        // The category row has parent_id 0 and its subchannels have parent_id equal to the
        // category id, so for category 12 the ascending parent sort puts the parent-0 row first,
        // then the parent-12 rows by sort_id. icon and status are selected for the rows' icons and
        // check boxes.
        return getDatabase().query("reader",
                new String[] { "_id", "title", "section_id", "icon", "icon_url", "status" },
                "(section_id=? OR parent_id=?) AND (language=? OR language IS NULL)",
                new String[] { categoryId, categoryId, ReaderConfig.getLanguage() }, null, null,
                "parent_id ASC, sort_id ASC");
    }

    /**
     * Subscribes (status 1) or unsubscribes (status 0) the channel.
     */
    public static void setChannelStatus(String sectionId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Updates every row with the section id, in any language.
        getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
    }

    /**
     * The tiles of the reader page: the subscribed channels of the current language, the bookmark
     * channel included, in their order.
     */
    public static Cursor queryChannels() {
        // Unlike getChannels there is no section_id filter here, so the bookmark channel is
        // returned with the others.
        return getDatabase().query("reader", DbColumns.newsChannelColumns,
                "status=1 AND (language=? OR language IS NULL)",
                new String[] { ReaderConfig.getLanguage() }, null, null, "position ASC");
    }

    public static void updatePosition(String sectionId, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
    }

    public static Cursor queryChannel(String sectionId) {
        // No language filter: every row with this section id is returned.
        return getDatabase().query("reader", DbColumns.newsChannelColumns, "section_id=?",
                new String[] { sectionId }, null, null, null);
    }

    /**
     * The channels that have an icon address, with their _id and icon_url.
     */
    public static Cursor queryChannelIcons() {
        // An empty address is excluded as well as a null one.
        return getDatabase().query("reader", new String[] { "_id", "icon_url" },
                "icon_url IS NOT NULL AND icon_url<>''", null, null, null, null);
    }

    public static void updateChannelIcon(int channelId, byte[] icon) {
        ContentValues values = new ContentValues();
        values.put("icon", icon);
        // Keyed by the row's _id, as returned by queryChannelIcons, not by section id.
        getDatabase().update("reader", values, "_id=?", new String[] { String.valueOf(channelId) });
    }

    /**
     * Stores the picture and title the channel shows on its tile. The news id is that of the
     * news they come from.
     */
    public static void updateChannelHead(String sectionId, byte[] image, String title, int newsId) {
        ContentValues values = new ContentValues();
        values.put("show_img", image);
        values.put("show_title", title);
        // Every row with this section id gets the same picture and title.
        getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
    }

    /**
     * The unread count stored for each channel, by section id.
     */
    public static HashMap<String, Integer> getUnreadCounts() {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        // Reads every row, of all languages and statuses; when a section id has several rows, the
        // last one read wins.
        Cursor cursor = getDatabase().query("reader", new String[] { "section_id", "unread_count" },
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return counts;
    }

    /**
     * Counts the unread news of each channel in the news table, by section id.
     */
    public static HashMap<String, Integer> computeUnreadCounts(ArrayList<ChannelInfo> channels) {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        SQLiteDatabase db = getDatabase();
        for (ChannelInfo channel : channels) {
            // One COUNT query per channel; has_read 0 is unread because markRead writes 1. For
            // example, three stored news with one marked read count 2.
            Cursor cursor = db.rawQuery(
                    "SELECT COUNT(*) FROM reader_item WHERE section_id=? AND has_read=0",
                    new String[] { channel.sectionId });
            try {
                // COUNT always returns one row, so the 0 fallback covers only an empty cursor.
                counts.put(channel.sectionId, cursor.moveToFirst() ? cursor.getInt(0) : 0);
            } finally {
                cursor.close();
            }
        }
        return counts;
    }

    // -----------------------
    // news
    // -----------------------

    /**
     * The news of a channel, newest first.
     */
    public static Cursor queryNews(String sectionId) {
        return getDatabase().query("reader_item", DbColumns.newsItemColumns, "section_id=?",
                new String[] { sectionId }, null, null, "item_id DESC");
    }

    /**
     * All news of a channel, newest (highest item_id) first.
     */
    public static Cursor queryChannelNews(String sectionId) {
        return getDatabase().query("reader_item", DbColumns.newsItemColumns, "section_id=?",
                new String[] { sectionId }, null, null, "item_id DESC");
    }

    public static ArrayList<ReaderItem> getNewsList(String sectionId) {
        ArrayList<ReaderItem> items = new ArrayList<ReaderItem>();
        // An empty channel gives an empty list; the cursor is closed either way.
        Cursor cursor = queryNews(sectionId);
        try {
            while (cursor.moveToNext()) {
                items.add(toNews(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * The news, or null when the channel does not hold it.
     */
    public static ReaderItem getNews(String sectionId, int id) {
        Cursor cursor = getDatabase().query("reader_item", DbColumns.newsItemColumns,
                "section_id=? AND item_id=?", new String[] { sectionId, String.valueOf(id) },
                null, null, null);
        try {
            // With duplicate section and item ids, only the first row is returned.
            return cursor.moveToFirst() ? toNews(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads a row back the way insertNews wrote it; parentId gets the info type.
     */
    private static ReaderItem toNews(Cursor cursor) {
        ReaderItem item = new ReaderItem();
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.id = cursor.getInt(cursor.getColumnIndex("item_id"));
        item.fromUri = cursor.getString(cursor.getColumnIndex("from_uri"));
        item.icon = cursor.getString(cursor.getColumnIndex("icon_url"));
        item.thumbnail = cursor.getString(cursor.getColumnIndex("icon_path"));
        item.info = cursor.getString(cursor.getColumnIndex("info"));
        item.summary = cursor.getString(cursor.getColumnIndex("brief"));
        item.creator = cursor.getString(cursor.getColumnIndex("creator"));
        item.updated = cursor.getLong(cursor.getColumnIndex("item_updated"));
        item.sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
        // Any nonzero value reads as read, matching the 1 or 0 that insertNews writes.
        item.readFlag = cursor.getInt(cursor.getColumnIndex("has_read")) != 0;
        // The info type column goes back into parentId, the reverse of insertNews.
        item.parentId = cursor.getString(cursor.getColumnIndex("info_type"));
        return item;
    }

    /**
     * One news row with the columns of queryNews.
     */
    public static Cursor queryItem(String sectionId, int id) {
        // Returns an open cursor, which the caller closes.
        return getDatabase().query("reader_item", DbColumns.newsItemColumns,
                "section_id=? AND item_id=?", new String[] { sectionId, String.valueOf(id) },
                null, null, null);
    }

    public static boolean newsExists(int id, String sectionId) {
        Cursor cursor = getDatabase().query("reader_item", new String[] { "_id" },
                "section_id=? AND item_id=?", new String[] { sectionId, String.valueOf(id) },
                null, null, null);
        try {
            // getCount alone answers the question; the cursor is never moved.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the news; its parentId holds the info type.
     */
    public static void insertNews(ReaderItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("item_id", item.id);
        values.put("from_uri", item.fromUri);
        values.put("icon_url", item.icon);
        values.put("icon_path", item.thumbnail);
        values.put("info", item.info);
        values.put("brief", item.summary);
        values.put("creator", item.creator);
        values.put("item_updated", item.updated);
        values.put("section_id", item.sectionId);
        values.put("has_read", item.readFlag ? 1 : 0);
        values.put("info_type", item.parentId);
        // Nothing here checks for an existing row with the same section and item id; newsExists
        // answers that question.
        getDatabase().insert("reader_item", null, values);
    }

    /**
     * "1" or "2", or null when the news is not stored.
     */
    public static String getInfoType(int id, String sectionId) {
        Cursor cursor = getDatabase().query("reader_item", new String[] { "info_type" },
                "section_id=? AND item_id=?", new String[] { sectionId, String.valueOf(id) },
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks the news read (has_read 1).
     */
    public static void markRead(int id, String sectionId) {
        ContentValues values = new ContentValues();
        values.put("has_read", 1);
        // Goes through updateNews, so every row with that section and item id is marked.
        updateNews(id, sectionId, values);
    }

    public static void updateNews(int id, String sectionId, ContentValues values) {
        getDatabase().update("reader_item", values, "section_id=? AND item_id=?",
                new String[] { sectionId, String.valueOf(id) });
    }

    /**
     * The icon address of one news, as column icon_url.
     */
    public static Cursor queryChannelIcon(String sectionId, int itemId) {
        // Reads the news table, not the channel table; the caller closes the cursor.
        return getDatabase().query("reader_item", new String[] { "_id", "icon_url" },
                "section_id=? AND item_id=?", new String[] { sectionId, String.valueOf(itemId) },
                null, null, null);
    }

    /**
     * Records where the icon of one news was saved.
     */
    public static void updateChannelIconPath(String sectionId, int itemId, String path) {
        ContentValues values = new ContentValues();
        values.put("icon_path", path);
        // Stored in icon_path, which toNews reads back as the item's thumbnail.
        updateNews(itemId, sectionId, values);
    }

    /**
     * The section id as read news are recorded under; null becomes "".
     */
    public static String toSectionKey(String sectionId) {
        return sectionId == null ? "" : sectionId;
    }

    // -----------------------
    // plain statements
    // -----------------------

    public static void execSQL(String sql) {
        // Runs the statement as given against mxcommon.db, with no arguments bound.
        getDatabase().execSQL(sql);
    }

    public static int delete(String table, String where) {
        // Returns the number of rows deleted; under SQLiteDatabase rules a null where clause
        // deletes every row of the table.
        return getDatabase().delete(table, where, null);
    }
}

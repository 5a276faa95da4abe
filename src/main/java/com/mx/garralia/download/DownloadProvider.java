/*
 * Serves one SQLite table through the ContentProvider calls, matching each URI either to the whole
 * table or to a single row by its numeric id. query, update and delete all pass the URI and the
 * caller's selection through where and whereArgs, so a row URI narrows any selection to that row.
 * Every write stamps lastmod with the current time, and observers are notified only when a row was
 * actually written. The database is opened by the helper made in onCreate the first time a read or
 * write asks for it.
 */
package com.mx.garralia.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The table of downloads and cloud transfers behind DownloadContract.CONTENT_URI
 * (content://com.mx.garralia.kochava.downloadprovider/download, one row as .../download/<id>).
 * A row inserted without a status is queued (190); every insert starts DownloadService, which
 * takes the queued plain downloads.
 */
public class DownloadProvider extends ContentProvider {

    /**
     * The table name is shared by the CREATE TABLE statement and every query, update and delete.
     */
    private static final String TABLE = "downloads";
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    /**
     * Any URI that matches neither pattern gives NO_MATCH, which where rejects.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.mx.garralia.kochava.downloadprovider", "download", DOWNLOADS);
        // "#" matches only a numeric segment, so a URI such as .../download/abc matches neither
        // pattern.
        MATCHER.addURI("com.mx.garralia.kochava.downloadprovider", "download/#", DOWNLOAD_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // An unmatched URI is also reported as the directory type, because only DOWNLOAD_ID
        // selects the item type.
        return MATCHER.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // The cursor is tied to the requested URI, so a notifyChange on that URI marks it as
        // changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the caller's ContentValues keep their own contents.
        ContentValues row = new ContentValues(values);
        // A status the caller supplies is kept as it is.
        if (!row.containsKey("status")) {
            row.put("status", 190);
        }
        // lastmod is always overwritten, even when the caller supplied one.
        row.put("lastmod", System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // SQLiteDatabase.insert gives -1 on failure; in that case nothing is notified and the
        // service is not started.
        if (id < 0) {
            return null;
        }
        Context context = getContext();
        // Always notifies the table URI, whatever URI the caller inserted through.
        context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
        // The service is started after every successful insert, whatever the row's type or status;
        // DownloadService itself picks out the rows it handles.
        context.startService(new Intent(context, DownloadService.class));
        // For example, a new id of 7 gives .../download/7.
        return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        // Every update refreshes lastmod, including the half-second progress writes made by
        // DownloadService.
        row.put("lastmod", System.currentTimeMillis());
        int count = helper.getWritableDatabase().update(TABLE, row, where(uri, selection), whereArgs(uri, selectionArgs));
        // When no row matched, observers are not told of any change.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // On the table URI with a null selection, SQLite deletes every row.
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** For a single row "_id = ?" comes before the caller's selection. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case DOWNLOADS:
                return selection;
            case DOWNLOAD_ID:
                // The parentheses keep an OR in the caller's selection from getting around the id
                // check: "status = ?" becomes "_id = ? AND (status = ?)".
                return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The row id, for a single row, followed by the caller's arguments. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != DOWNLOAD_ID) {
            return selectionArgs;
        }
        // A null argument array counts as having no arguments.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id comes first, matching the placeholder order of where; .../download/7 with ["192"]
        // gives ["7", "192"].
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    /**
     * The columns are those of DbColumns.downloadColumns and the ones DownloadHelper and
     * CloudTransferHelper write.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The file downloads.db is opened at schema version 1.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // total_bytes defaults to -1, which transfer also writes when the size is unknown;
            // current_bytes starts at 0 and is what a later resume reads back.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
                    + " local_trans_task_id TEXT, title TEXT, hint TEXT, description TEXT, status INTEGER,"
                    + " total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, _data TEXT,"
                    + " destination INTEGER DEFAULT 0, mimetype TEXT, lastmod INTEGER, visibility INTEGER DEFAULT 1,"
                    + " control INTEGER DEFAULT 0, supportrange INTEGER DEFAULT 0,"
                    + " last_second_total_bytes INTEGER DEFAULT 0, operation INTEGER DEFAULT 0, server_path TEXT,"
                    + " type TEXT, args TEXT, notificationpackage TEXT, notificationclass TEXT, cookiedata TEXT,"
                    + " useragent TEXT, referer TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

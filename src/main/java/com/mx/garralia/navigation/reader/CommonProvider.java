/*
 * Maps two URIs onto two tables of the database that NewsDbHelper opens, allowing reads and
 * updates but refusing inserts and deletes. Each call finds its table through table(uri), which
 * throws for an unknown URI. Change notifications tie update back to the cursors that query
 * returned.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider of content://com.mx.garralia.commonprovider: the reader's channels
 * (ReaderUri.READER_URI, ".../reader") and news (ReaderItemUri.READER_ITEM_URI,
 * ".../reader_item") in mxcommon.db, for the home screen widget (widget/WidgetDatabase) to read
 * and to mark news read.
 */
public class CommonProvider extends ContentProvider {

    private static final String AUTHORITY = "com.mx.garralia.commonprovider";
    private static final int READER = 1;
    private static final int READER_ITEM = 2;
    /**
     * Filled once in the static block; NO_MATCH sends unknown URIs to the default case of table.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "reader", READER);
        MATCHER.addURI(AUTHORITY, "reader_item", READER_ITEM);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here: each call gets the database from NewsDbHelper.getDatabase.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Always a directory type, for example vnd.android.cursor.dir/reader_item, since no
        // single-row URIs are registered.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = NewsDbHelper.getDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Lets the resolver tell whoever holds this cursor when update changes the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = NewsDbHelper.getDatabase().update(table(uri), values, selection, selectionArgs);
        // An update that changes no rows sends no notification, so watchers are not woken for
        // nothing.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the reader tables are written by NewsDbHelper: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the reader tables are written by NewsDbHelper: " + uri);
    }

    /** The table of the URI; any other URI is refused. */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
        case READER:
            return "reader";
        case READER_ITEM:
            return "reader_item";
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }
    }
}

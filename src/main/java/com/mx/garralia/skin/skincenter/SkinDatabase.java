/*
 * Static helpers for the "diyskin" table: insert, query all rows, update, delete by id, existence
 * check, lookup by URL and clearing the selection flag. Each call fetches the database again from
 * the BrowserDatabaseHelper singleton, and the class keeps no state. findByUrl maps a single
 * matching row into a SkinRecord.
 */
package com.mx.garralia.skin.skincenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.MiscUtils;

public final class SkinDatabase {

    /**
     * Runs the insert in its own transaction and returns the new row id. The IllegalStateException
     * branch returns -1, and SQLiteDatabase.insert also returns -1 when the row cannot be written.
     */
    private static long insertWithDatabase(SQLiteDatabase database, String name, String path, String thumbnailPath,
                                           String url, String thumbnailUrl, int source, boolean isSelected, int downloadState) {
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Each text value is trimmed and passed through MiscUtils.escapeSql before it is
            // stored; a null value skips the trim and goes to escapeSql as null.
            values.put("name", MiscUtils.escapeSql(name != null ? name.trim() : null));
            values.put("path", MiscUtils.escapeSql(path != null ? path.trim() : null));
            values.put("thumbnailPath", MiscUtils.escapeSql(thumbnailPath != null ? thumbnailPath.trim() : null));
            values.put("url", MiscUtils.escapeSql(url != null ? url.trim() : null));
            values.put("thumbnailUrl", MiscUtils.escapeSql(thumbnailUrl != null ? thumbnailUrl.trim() : null));
            values.put("source", source);
            values.put("isSelected", isSelected);
            values.put("downloadState", downloadState);
            long id = database.insert("diyskin", null, values);
            // endTransaction commits only after this mark. If an exception skips this line, the
            // finally block rolls the insert back.
            database.setTransactionSuccessful();
            return id;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Public entry point: it fetches the shared database and delegates, returning the row id or
     * -1.
     */
    public static long insert(String name, String path, String thumbnailPath,
                              String url, String thumbnailUrl, int source, boolean isSelected, int downloadState) {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase database = dbHelper
                .getDatabase("mxcommon.db");
        return insertWithDatabase(database, name,  path,  thumbnailPath,  url,  thumbnailUrl,  source,  isSelected,  downloadState);
    }

    /**
     * Returns an open cursor over every row with the thumbnail item columns; the caller owns it
     * and must close it.
     */
    public static Cursor queryAll() {
        BrowserDatabaseHelper dbHelper = BrowserDatabaseHelper.getInstance();
        SQLiteDatabase database = dbHelper
                .getDatabase("mxcommon.db");
        Cursor cursor = database.query("diyskin",
                DbColumns.thumbnailItemColumns,
                null, null, null, null, null);
        return cursor;
    }

    /**
     * whereClause uses "?" placeholders filled in order from whereArgs, and a null clause updates
     * every row. The affected-row count from update is discarded.
     */
    public static void update(String whereClause, String[] whereArgs, ContentValues values) {
        SQLiteDatabase database = BrowserDatabaseHelper.getInstance()
                .getDatabase("mxcommon.db");

        database.update("diyskin", values, whereClause, whereArgs);
    }

    /**
     * The int id is written into the clause, so no arguments are needed; for example, rowId 7
     * gives "_id = 7". Returns the number of rows deleted, 0 when no row has that id.
     */
    public static int deleteById(int rowId) {
        SQLiteDatabase database = BrowserDatabaseHelper.getInstance().getDatabase("mxcommon.db");
        StringBuilder sb = new StringBuilder();
        sb.append("_id");
        sb.append(" = ");
        sb.append(rowId);
        final String whereClause = sb.toString();
        return database.delete("diyskin", whereClause, null);
    }

    /**
     * True only when the query returns at least one row. Any exception is logged and gives false,
     * and the cursor is closed on every path.
     */
    public static boolean exists(String whereClause, String[] whereArgs) {
        SQLiteDatabase database = BrowserDatabaseHelper.getInstance()
                .getDatabase("mxcommon.db");
        Cursor cursor = null;
        try {
            cursor = database.query("diyskin",
                    DbColumns.thumbnailItemColumns, whereClause,
                    whereArgs, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            // A null cursor here means the query itself threw.
            if (cursor == null) {
                DebugLog.error();
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Returns a record only when exactly one row has the trimmed URL; no match, several matches or
     * an exception give null. url must not be null, because it is trimmed before the try.
     */
    public static SkinRecord findByUrl(String url) {
        url = url.trim();
        String[] whereArgs = new String[]{
                url
        };
        String whereClause = "url =?";
        SQLiteDatabase database = BrowserDatabaseHelper.getInstance()
                .getDatabase("mxcommon.db");
        Cursor cursor = null;
        SkinRecord skinRecord = null;
        try {
            cursor = database.query("diyskin",
                    DbColumns.thumbnailItemColumns, whereClause,
                    whereArgs, null, null, null);
            // A column missing from thumbnailItemColumns throws before the record is created, so
            // the catch path returns null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                final int idIndex = cursor.getColumnIndexOrThrow("_id");
                final int pathIndex = cursor.getColumnIndexOrThrow("path");
                final int thumbnailPathIndex = cursor.getColumnIndexOrThrow("thumbnailPath");
                final int urlIndex = cursor.getColumnIndexOrThrow("url");
                final int thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl");
                final int sourceIndex = cursor.getColumnIndexOrThrow("source");
                final int selectedIndex = cursor.getColumnIndexOrThrow("isSelected");
                final int downloadStateIndex = cursor.getColumnIndexOrThrow("downloadState");
                final int nameIndex = cursor.getColumnIndexOrThrow("name");
                skinRecord = new SkinRecord();
                skinRecord.id = cursor.getInt(idIndex);
                skinRecord.url = cursor.getString(urlIndex);
                // isSelected is stored as an integer; any nonzero value counts as selected.
                skinRecord.selected = cursor.getInt(selectedIndex) != 0;
                skinRecord.thumbnailUrl = cursor.getString(thumbnailUrlIndex);
                skinRecord.path = cursor.getString(pathIndex);
                skinRecord.thumbnailPath = cursor.getString(thumbnailPathIndex);
                skinRecord.source = cursor.getInt(sourceIndex);
                skinRecord.downloadState = cursor.getInt(downloadStateIndex);
                skinRecord.name = cursor.getString(nameIndex);
            }
            return skinRecord;
        } catch (Exception e) {
            if (cursor == null) {
                DebugLog.error();
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return skinRecord;
    }

    /**
     * Sets isSelected to 0 on every row that currently holds 1, so no row is left selected. The 1
     * is passed as the string "1" because where arguments are strings.
     */
    public static void clearSelection() {
        String whereClause = "isSelected = ?";
        String[] selectedArgs = new String[]{String.valueOf(1)};
        ContentValues values = new ContentValues();
        values.put("isSelected", 0);
        update(whereClause, selectedArgs, values);
    }

}

/*
 * Schema hooks for a registered database; each receives the database name, so one callback can
 * serve several databases.
 */
package com.mx.braretro;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback {
    void onCreate(String name, SQLiteDatabase db);
    void onUpgrade(String name, SQLiteDatabase db, int oldVersion, int newVersion);
}

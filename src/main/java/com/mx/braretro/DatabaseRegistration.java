/*
 * Mutable record of one database's name, version and callback. It also holds the helper that
 * DatabaseManager creates for it on first open; the helper stays null until then.
 */
package com.mx.braretro;

import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseRegistration {

    DatabaseRegistration(DatabaseManager manager, String dbName, int version, DatabaseCallback callback)
    {
        this.manager = manager;
        this.name = dbName;
        this.version = version;
        this.callback = callback;
    }

    final DatabaseManager manager;
    public String name;
    public int version;
    public DatabaseCallback callback;
    public SQLiteOpenHelper helper;
}

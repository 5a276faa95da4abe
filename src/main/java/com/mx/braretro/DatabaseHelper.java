/*
 * SQLiteOpenHelper for one registered database that hands schema creation and upgrades to the
 * registration's callback. Each call is tagged with the database name, so a shared callback can
 * tell databases apart.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(DatabaseManager manager, Context context, String name, int version, DatabaseRegistration reg, String dbName) {
        // The same name serves as the database file name and as the callback tag; a null cursor
        // factory gives SQLite's default cursors.
        super(context, name, null, version);

        this.manager = manager;
        registration = reg;
        this.dbName = dbName;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        this.registration.callback.onCreate(dbName, db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        this.registration.callback.onUpgrade(dbName, db, oldVersion, newVersion);
    }

    final String dbName;
    final DatabaseManager manager;
    final DatabaseRegistration registration;

}

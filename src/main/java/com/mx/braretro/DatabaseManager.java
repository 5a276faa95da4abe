/*
 * Process-wide registry that maps database names to their version and schema callback. It creates
 * one helper per name on first open and can close them all. A name must be registered before
 * openDatabase is called. closeAll drops every registration, so opening a database afterwards
 * needs a new register call.
 */
package com.mx.braretro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

public final class DatabaseManager {

    public static DatabaseManager getInstance()
    {
        if (instance == null) {
            instance = new DatabaseManager();
        }

        return instance;
    }

    public final void register(String dbName, int version, DatabaseCallback callback)
    {
        // A second register call with an existing name is ignored, so the first version and
        // callback stay in effect.
        if (registrations.get(dbName) == null) {
            DatabaseRegistration reg = new DatabaseRegistration(this, dbName, version, callback);
            registrations.put(dbName, reg);
        }
    }
    
    public final boolean isRegistered(String dbName)
    {
        return registrations.containsKey(dbName);
    }

    public synchronized final SQLiteDatabase openDatabase(Context context, String dbName)
    {
        SQLiteDatabase db = null;
        DatabaseRegistration reg = registrations.get(dbName);
        if (reg != null) {
            // The helper is created once and then reused. getWritableDatabase runs the callback's
            // onCreate when the file is new, or onUpgrade when the stored version is lower.
            if (reg.helper == null) {
                reg.helper = new DatabaseHelper(this, context, dbName, reg.version, reg, dbName);
            }

            db = reg.helper.getWritableDatabase();
        } else {
            throw new IllegalStateException("dbName:[" + dbName + "] not registered or has already closed");
        }

        return db;
    }

    public final void closeAll()
    {
        Iterator<String> keys = registrations.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            DatabaseRegistration reg = registrations.get(key);
            if (reg == null) {
                throw new IllegalStateException("dbName: [" + key + "] not open or has closed");
            }

            // 注册后从未打开过的数据库没有helper
            if (reg.helper != null) {
                reg.helper.close();
            }

            // Removing through the iterator drops the entry without a
            // ConcurrentModificationException.
            keys.remove();
        }
    }

    private static DatabaseManager instance = null;
    HashMap<String, DatabaseRegistration> registrations = new HashMap<String, DatabaseRegistration>();
    
}

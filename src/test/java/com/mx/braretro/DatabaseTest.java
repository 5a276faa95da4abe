/*
 * Tests DatabaseManager's registry of named databases. A name is registered with a version and a
 * DatabaseCallback, openDatabase creates or opens the file through that callback, and closeAll
 * closes the databases and drops their registrations. Schema counts its onCreate calls and creates
 * a one-column table, so the test can write a row and read it back.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    static final class Schema implements DatabaseCallback {
        final List<String> created = new ArrayList<String>();

        @Override
        public void onCreate(String name, SQLiteDatabase db) {
            created.add(name);
            // The INSERT in the test writes into this table, so creating the database must run
            // this statement first.
            db.execSQL("CREATE TABLE tabs (url TEXT)");
        }

        @Override
        public void onUpgrade(String name, SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void registeredDatabaseOpensWithItsSchema() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager manager = DatabaseManager.getInstance();
        Schema schema = new Schema();
        Schema later = new Schema();
        manager.register("framework.db", 1, schema);
        // This second registration of the same name, with version 2, is expected to have no
        // effect: the asserts below require the first callback and version 1.
        manager.register("framework.db", 2, later);

        SQLiteDatabase db = manager.openDatabase(context, "framework.db");
        db.execSQL("INSERT INTO tabs (url) VALUES (?)", new Object[] {"http://a.example/"});
        Cursor cursor = db.rawQuery("SELECT url FROM tabs", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("http://a.example/", cursor.getString(0));
        cursor.close();

        // Only the first callback's onCreate ran, and it ran exactly once.
        assertEquals(1, schema.created.size());
        assertEquals(0, later.created.size());
        assertEquals(1, db.getVersion());
    }

    @Test
    public void unregisteredOrClosedDatabaseThrows() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.register("closing.db", 1, new Schema());
        manager.openDatabase(context, "closing.db");
        // closeAll also forgets the registration, so afterwards openDatabase throws
        // IllegalStateException until the name is registered again.
        manager.closeAll();

        assertFalse(manager.isRegistered("closing.db"));
        // Reaching the throw inside the try means no exception came, and that fails the test. The
        // expected exception is caught and ignored.
        try {
            manager.openDatabase(context, "closing.db");
            throw new AssertionError("a closed database must be registered again");
        } catch (IllegalStateException expected) {
        }
    }
}

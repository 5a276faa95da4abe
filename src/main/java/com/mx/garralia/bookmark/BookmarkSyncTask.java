/*
 * startSync queues a read of the list. The engine calls on_return on one of its threads, tagged
 * "read", which leads to onRead; onRead merges and may queue a write tagged "write", whose
 * on_return ends in finish. running is the shared state. It is set in startSync and cleared only
 * when queuing fails or by finish, so every path must reach one of these or no later sync can
 * start.
 */
package com.mx.garralia.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.cloud.CloudFileSyncManager;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Syncs the signed-in user's bookmarks through the file sync engine. The server keeps them as one
 * JSON list, /bookmarks.json in the "mxfav" area; an entry holds a bookmark's guid, its folder's
 * guid ("" at the top level), title, url, type, position, level and last_modify. A sync reads the
 * list, adds the entries this device lacks and takes those the server holds in a newer version,
 * then writes the list back when this device has entries the server lacks or holds older. A
 * successful sync clears the "sync" preference that bookmark changes set. One sync runs at a time.
 */
public final class BookmarkSyncTask extends SimpleFileSyncCallback {

    private static final String APP = "mxfav";
    private static final String PATH = "/bookmarks.json";
    /** The engine's answer when nothing is stored at the path yet. */
    private static final int NOT_FOUND = -103;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static BookmarkSyncTask instance = null;

    /**
     * True from a queued read until finish; while true, startSync does nothing.
     */
    private boolean running;

    private BookmarkSyncTask() {
    }

    public static synchronized BookmarkSyncTask getInstance() {
        if (instance == null) {
            instance = new BookmarkSyncTask();
        }
        return instance;
    }

    /**
     * auto is true for the timed and Wi-Fi syncs and false when the user asks; both run the same
     * sync. Nothing starts without a network or while a sync runs.
     */
    public synchronized void startSync(Context context, boolean auto) {
        if (running || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        running = true;
        // A nonzero return means nothing was queued (for example -704 when no user is signed in),
        // so no callback will come and running must be cleared here.
        if (CloudFileSyncManager.getInstance().getData(APP, PATH, this, "read", this, "read") != 0) {
            running = false;
        }
    }

    @Override
    public int on_return(String userId, String appName, String path, int error, Object userData, byte[] data,
            int dataLength) {
        super.on_return(userId, appName, path, error, userData, data, dataLength);
        // userData is the tag given when the operation was queued; any reply not tagged "read" is
        // taken as the write's outcome, with success meaning error 0.
        if ("read".equals(userData)) {
            onRead(error, data, dataLength);
        } else {
            finish(error == 0);
        }
        return 0;
    }

    private void onRead(int error, byte[] data, int dataLength) {
        // NOT_FOUND is the account's first sync: it goes on with an empty list, so every local
        // bookmark with a guid is uploaded.
        if (error != 0 && error != NOT_FOUND) {
            finish(false);
            return;
        }
        try {
            JSONArray remote = error == 0 ? new JSONArray(new String(data, 0, dataLength, "UTF-8")) : new JSONArray();
            // When nothing local is newer or missing on the server, the sync ends as a success
            // without writing.
            if (!merge(remote)) {
                finish(true);
                return;
            }
            // The whole table is exported again after the merge, so the written list also holds
            // the entries just taken from the server.
            byte[] list = export().toString().getBytes("UTF-8");
            if (CloudFileSyncManager.getInstance().putData(APP, PATH, FileSync.PUT_MODE.OVERWRITE, list, list.length,
                    this, "write", this, "write", false) != 0) {
                finish(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish(false);
        } catch (UnsupportedEncodingException e) {
            finish(false);
        }
    }

    /**
     * Synchronized like startSync so both threads agree on running; only a success clears "sync",
     * so after a failure the flag stays set.
     */
    private synchronized void finish(boolean success) {
        running = false;
        if (success) {
            BrowserPreferences.getInstance().putBoolean("sync", false);
        }
    }

    /**
     * Takes the server's entries into the bookmark table; true when the server's list lacks a local
     * bookmark or holds one in an older version.
     */
    private boolean merge(JSONArray remote) throws JSONException {
        // Rows without a guid are kept out of both maps, so they are never matched against the
        // server and never count as missing there.
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
        HashMap<String, Long> ids = new HashMap<String, Long>();
        HashMap<String, Long> modified = new HashMap<String, Long>();
        Cursor cursor = db.query("bookmark", new String[] { "_id", "guid", "last_modify" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String guid = cursor.getString(1);
                if (guid != null && guid.length() > 0) {
                    ids.put(guid, cursor.getLong(0));
                    modified.put(guid, cursor.getLong(2));
                }
            }
        } finally {
            cursor.close();
        }

        boolean upload = false;
        HashSet<String> remoteGuids = new HashSet<String>();
        HashMap<Long, String> parents = new HashMap<Long, String>();
        db.beginTransaction();
        try {
            // For each entry, an unknown guid inserts a row, a larger last_modify overwrites the
            // local row, and a smaller one only asks for an upload; equal times change nothing.
            // Example: with a local time of 1000, a server time of 1500 updates the row and a
            // server time of 800 asks for an upload.
            for (int i = 0; i < remote.length(); i++) {
                JSONObject entry = remote.getJSONObject(i);
                String guid = entry.getString("guid");
                remoteGuids.add(guid);
                long lastModify = entry.optLong("last_modify");
                ContentValues row = new ContentValues();
                row.put("title", entry.optString("title"));
                row.put("url", entry.optString("url", null));
                row.put("type", entry.optInt("type"));
                row.put("position", entry.optInt("position"));
                row.put("level", entry.optInt("level", 1));
                row.put("last_modify", lastModify);
                Long id = ids.get(guid);
                if (id == null) {
                    row.put("guid", guid);
                    // Temporary top-level parent; the second pass sets the real one once every
                    // guid has a row.
                    row.put("parent", 0);
                    id = db.insert("bookmark", null, row);
                    ids.put(guid, id);
                    parents.put(id, entry.optString("parent_guid"));
                } else if (lastModify > modified.get(guid)) {
                    db.update("bookmark", row, "_id=?", new String[] { String.valueOf(id) });
                    parents.put(id, entry.optString("parent_guid"));
                } else if (lastModify < modified.get(guid)) {
                    upload = true;
                }
            }
            // Folders are matched once every entry is in, so a folder may come after its children.
            for (Long id : parents.keySet()) {
                // An empty or unknown parent_guid finds no row, so the entry goes to the top level
                // (parent 0).
                Long parent = ids.get(parents.get(id));
                ContentValues row = new ContentValues();
                row.put("parent", parent != null ? parent : 0L);
                db.update("bookmark", row, "_id=?", new String[] { String.valueOf(id) });
            }
            // A JSONException partway through skips this line, and endTransaction then rolls back
            // every change of this merge.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Any local guid absent from the server's list forces an upload; guids inserted above are
        // all in remoteGuids.
        if (!remoteGuids.containsAll(ids.keySet())) {
            upload = true;
        }
        return upload;
    }

    /**
     * The bookmarks that have a guid, as the server's list.
     */
    private JSONArray export() throws JSONException {
        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getCurrentDatabase();
        // Two passes over one cursor: the first maps every row id to its guid, so the second can
        // give each entry its parent_guid even when the folder row comes later.
        Cursor cursor = db.query("bookmark",
                new String[] { "_id", "parent", "guid", "title", "url", "type", "position", "level", "last_modify" },
                null, null, null, null, null);
        HashMap<Long, String> guids = new HashMap<Long, String>();
        JSONArray list = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                guids.put(cursor.getLong(0), cursor.getString(2));
            }
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String guid = cursor.getString(2);
                if (guid == null || guid.length() == 0) {
                    continue;
                }
                String parentGuid = guids.get(cursor.getLong(1));
                JSONObject entry = new JSONObject();
                entry.put("guid", guid);
                // A parent with no row, or a folder without a guid, gives "".
                entry.put("parent_guid", parentGuid != null ? parentGuid : "");
                entry.put("title", cursor.getString(3));
                entry.put("url", cursor.getString(4));
                entry.put("type", cursor.getInt(5));
                entry.put("position", cursor.getInt(6));
                entry.put("level", cursor.getInt(7));
                entry.put("last_modify", cursor.getLong(8));
                list.put(entry);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

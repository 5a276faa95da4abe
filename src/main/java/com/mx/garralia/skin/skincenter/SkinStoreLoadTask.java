/*
 * Runs twice. The first run, on AsyncQueue, finds skins null, downloads and parses the list and
 * saves the thumbnails. It then posts the same task to the view's main-thread handler, and the
 * second run sees skins set and only hands the list to showSkins. The skins field is what tells
 * the two runs apart, so an instance must not be posted to the queue again.
 */
package com.mx.garralia.skin.skincenter;

import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the skin store's list on the async queue and saves each thumbnail as
 * "thumbnail_<id>.png" in the skin folder, then runs again on the main thread to show the list.
 */
final class SkinStoreLoadTask implements Runnable {

    final MxSkinStoreClientView view;

    private ArrayList<SkinRecord> skins = null;

    SkinStoreLoadTask(MxSkinStoreClientView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // A set list means this is the second run, which is on the main thread.
        if (skins != null) {
            view.showSkins(skins);
            return;
        }
        // The list is set before the try, so even after a failure the second run shows a list,
        // either empty or holding what was read so far.
        skins = new ArrayList<SkinRecord>();
        try {
            HttpClient3 client = new HttpClient3();
            String data = client.get(MxSkinStoreClientView.STORE_URL, 1);
            // A null body is parsed as an empty array, which gives an empty store list.
            JSONArray list = new JSONArray(data != null ? data : "[]");
            // The folder must exist before the thumbnail files are opened for writing.
            view.skinDir.mkdirs();
            // Relative url and thumbnail values are resolved against the list's own address.
            // Absolute values are kept as they are.
            URL base = new URL(MxSkinStoreClientView.STORE_URL);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                SkinRecord skin = new SkinRecord();
                skin.name = item.getString("name");
                skin.url = new URL(base, item.getString("url")).toString();
                skin.thumbnailUrl = new URL(base, item.getString("thumbnail")).toString();
                // For example, id 42 gives thumbnail_42.png. A later load with the same id
                // overwrites that file.
                skin.thumbnailPath = new File(view.skinDir, "thumbnail_" + item.getString("id") + ".png").getPath();
                skin.source = 1;
                byte[] thumbnail = client.fetchBytes(skin.thumbnailUrl, 1);
                // When the thumbnail fetch fails, the record is still added with its path set, and
                // the adapter then finds no file.
                if (thumbnail != null) {
                    FileOutputStream out = new FileOutputStream(skin.thumbnailPath);
                    out.write(thumbnail);
                    out.close();
                }
                skins.add(skin);
            }
        } catch (Exception e) {
            // Any failure ends the loop. Records added before it stay in the list.
            DebugLog.error();
            e.printStackTrace();
        }
        // The task is posted in every case, including after a failure, so the view always receives
        // a list.
        view.handler.post(this);
    }
}

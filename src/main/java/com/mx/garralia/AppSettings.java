/*
 * Keeps one server-pushed JSON config for the whole app and answers lookups from it. init points
 * at the files folder and reads the saved copy. refreshConfig fetches a new config, downloads each
 * listed resource by name into resourceDir, writes the text to configFile and only then swaps it
 * into config. Every lookup reads whichever object config holds at that moment, and resources are
 * checked before plain values where both could apply. init must run before refreshConfig, because
 * load writes to the two files that only init sets.
 */
package com.mx.garralia;

import android.content.Context;
import android.text.TextUtils;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings the server pushes. The server config is a JSON object:
 * <pre>
 * {"values": {"quickdial": "en", ...},
 *  "resources": {"quickdial": {"url": "http://...", "region": "com", "version": 3}, ...}}
 * </pre>
 * "values" holds plain strings; each resource names a file that refreshConfig downloads into
 * files/server_res/&lt;name&gt;. The last config loaded is kept in files/server_config.json and
 * read again by init.
 */
public final class AppSettings {

    private static AppSettings instance = null;

    /**
     * Starts as an empty object, so lookups before init or before any load return null. It is
     * volatile and load replaces the whole object, so a reader on another thread sees either the
     * old object or the fully parsed new one.
     */
    private volatile JSONObject config = new JSONObject();
    private File configFile;
    private File resourceDir;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Reads the config that the last refresh saved, if there is one.
     */
    public final void init(Context context) {
        configFile = new File(context.getFilesDir(), "server_config.json");
        resourceDir = new File(context.getFilesDir(), "server_res");
        if (configFile.exists()) {
            try {
                // A missing entry is skipped; an unreadable or malformed file is only logged, and
                // the empty config stays in place.
                config = new JSONObject(NetworkUtils.readStream(new FileInputStream(configFile)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the config from url with the client info as its query, downloads every resource it
     * lists, saves it and sets "pref_server_config_has_loaded". With async true this runs on a
     * background thread. A failed fetch keeps the config loaded before.
     */
    public final void refreshConfig(final String url, boolean async, final String clientInfo) {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                load(url + (url.indexOf('?') < 0 ? "?" : "&") + clientInfo);
            }
        };
        if (async) {
            MainThreadHandler.getInstance().execute(refresh);
        } else {
            refresh.run();
        }
    }

    private void load(String url) {
        String text = FileDownloader.downloadString(url);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // A response that is not valid JSON, or a resource entry without an object or a url,
            // throws JSONException and ends the load before the config file is written; resources
            // downloaded up to then stay in resourceDir.
            JSONObject loaded = new JSONObject(text);
            JSONObject resources = loaded.optJSONObject("resources");
            if (resources != null) {
                resourceDir.mkdirs();
                Iterator<String> names = resources.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    String resourceUrl = resources.getJSONObject(name).getString("url");
                    // The download's outcome is not checked here; getResourcePath later tests
                    // whether the file exists, so a failed download shows up as a missing
                    // resource. The resource name is used as the file name.
                    FileDownloader.download(resourceUrl, new File(resourceDir, name).getPath(), null);
                }
            }
            // The config is saved and swapped in only after the download loop has finished, so the
            // saved copy never runs ahead of the resource files.
            FileOutputStream out = new FileOutputStream(configFile);
            out.write(text.getBytes("UTF-8"));
            out.close();
            config = loaded;
            BrowserPreferences.getInstance().putBoolean("pref_server_config_has_loaded", true);
            BrowserPreferences.getInstance().commit();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local file of a resource, or null when the config lists no such resource or its file
     * was not downloaded.
     */
    public final String getResourcePath(String name) {
        JSONObject resources = config.optJSONObject("resources");
        // A name listed in resources counts only if its file is on disk; its url, region and
        // version play no part here.
        if (resources == null || !resources.has(name)) {
            return null;
        }
        File file = new File(resourceDir, name);
        return file.exists() ? file.getPath() : null;
    }

    /**
     * The local file of the resource with this name; for a name that is not a resource, the plain
     * value. Null when there is neither.
     */
    public final String getString(String key) {
        String path = getResourcePath(key);
        // Example: for search_engine_identifier, a listed and downloaded resource yields its file
        // path; otherwise the entry under values is returned, if there is one.
        return path != null ? path : getValue(key);
    }

    /**
     * The text of a downloaded resource, or null.
     */
    public final String getData(String name) {
        String path = getResourcePath(name);
        if (path == null) {
            return null;
        }
        try {
            return NetworkUtils.readStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A plain value of the config, or null.
     */
    public static String getValue(String key) {
        JSONObject values = getInstance().config.optJSONObject("values");
        return values != null ? values.optString(key, null) : null;
    }

    /**
     * The region the server gave a resource for ("cn", "com"), or null.
     */
    public static String getResourceRegion(String name) {
        JSONObject resource = getResource(name);
        return resource != null ? resource.optString("region", null) : null;
    }

    /**
     * The version of a resource when it is for this region, otherwise -1.
     */
    public static int getResourceVersion(String name, String region) {
        JSONObject resource = getResource(name);
        // region must not be null, since equals is called on it. Example: the resource
        // {"region":"com","version":3} gives 3 for com and -1 for cn; a missing version also gives
        // -1.
        if (resource == null || !region.equals(resource.optString("region"))) {
            return -1;
        }
        return resource.optInt("version", -1);
    }

    private static JSONObject getResource(String name) {
        JSONObject resources = getInstance().config.optJSONObject("resources");
        return resources != null ? resources.optJSONObject(name) : null;
    }
}

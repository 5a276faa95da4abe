/*
 * Holds the cache folder that init supplies, and prepare creates it together with the icon cache
 * folder.
 */
package com.mx.garralia;

import android.content.Context;

import java.io.File;

/**
 * The app's disk cache: the cache folder and the icon folder inside it.
 */
public final class CacheManager {

    private static CacheManager instance = null;

    private File cacheDir;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void init(Context context) {
        cacheDir = context.getCacheDir();
    }

    /**
     * Makes sure the cache folders exist before anything writes into them.
     */
    public void prepare() {
        // cacheDir stays null until init runs, so prepare called earlier creates only the icon
        // folder.
        if (cacheDir != null) {
            cacheDir.mkdirs();
        }
        if (AppConfig.ICON_CACHE_DIR.length() > 0) {
            new File(AppConfig.ICON_CACHE_DIR).mkdirs();
        }
    }
}

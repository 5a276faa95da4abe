package com.mx.garralia.preferences;

/**
 * The browser's settings, read from the default shared preferences.
 */
public final class BrowserPreferences {

    private static BrowserPreferences instance = null;

    public boolean nightMode = false;

    private BrowserPreferences() {
    }

    public static synchronized BrowserPreferences getInstance() {
        if (instance == null) {
            instance = new BrowserPreferences();
        }
        return instance;
    }
}

/*
 * One-call writers for SharedPreferences: each opens an editor, puts a single value and calls
 * apply. apply changes the in-memory preferences at once and writes the file later without
 * reporting failure, so a write can be lost if the process dies first.
 */
package com.mx.garralia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes one value to shared preferences with apply(), which saves to disk in the background.
 * The put*Async methods write to the app's default preferences.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    /**
     * Looks up the default preferences on every call, so several writes in a row each make their
     * own editor.
     */
    public static void putBooleanAsync(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putIntAsync(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLongAsync(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putStringAsync(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** Like putBooleanAsync, into the given preferences. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

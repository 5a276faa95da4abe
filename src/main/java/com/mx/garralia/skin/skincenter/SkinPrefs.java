/*
 * Reads and writes string values in the "skin" shared preferences file and checks the DIY skin
 * package. Installed means the package manager finds the package. Active means it is installed and
 * the default_skin_name preference names it.
 */
package com.mx.garralia.skin.skincenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SkinPrefs {

    public static String getStringPref(final Context context, String name, String defaultValue) {
        // Mode 0 is MODE_PRIVATE, the same file that isDiySkinActive opens.
        SharedPreferences preferences = context.getSharedPreferences("skin", 0);
        return preferences.getString(name, defaultValue);
    }

    public static void putStringPref(final Context context, String name, String value) {
        SharedPreferences preferences = context.getSharedPreferences("skin", 0);
        // commit writes to disk synchronously on the calling thread.
        preferences.edit().putString(name, value).commit();
    }

    //判断DIY是否安装
    public static boolean isDiySkinInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.mx.garralia.skin.diy", 0);
            // A missing package throws NameNotFoundException, which the catch below turns into
            // false.
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    //判断是否生效
    public static boolean isDiySkinActive(Context context) {
        if (!isDiySkinInstalled(context)) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
        // With no stored name the default is this app's own package name, so the DIY skin counts
        // as active only after its name has been stored.
        String name = prefs.getString("default_skin_name", context.getPackageName());

        return "com.mx.garralia.skin.diy".equals(name);
    }

}

/*
 * Scans the package manager in two passes. loadAll collects the distinct packages that answer the
 * plugin action; load then resolves each package's own components with their filters, so
 * categories can be read, and adds one IntentAddon per category plus an optional TabViewExPoint.
 * Web apps are then added from external storage. init must run before load or loadAll, because
 * both use the stored application context, and results go only into AddonManager.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Finds the installed add-ons and gives their extension points to AddonManager. An add-on is a
 * package with a component for the action "com.mx.intent.action.PLUGIN" (the action IntentAddon
 * launches). Each such component is an IntentAddon for every extension point its intent filter
 * names by category (AndroidAddon.getCategory), or for the tab menu ("c_menu_tab") when it names
 * none. It offers a tab view ("main_view") by naming the view class and its URL pattern in
 * the string resources "ex_main_view_class" and "ex_main_view_url". The web apps a page installed
 * (JsObjMxBrowser.installWebApp) are the folders of getWebAppFolder that hold an index.html.
 */
public final class AddonLoader {

    private static AddonLoader instance = null;

    private Context context;

    private AddonLoader() {
    }

    public static synchronized AddonLoader getInstance() {
        if (instance == null) {
            instance = new AddonLoader();
        }
        return instance;
    }

    /** Loads the add-ons installed now. */
    public void init(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        loadAll();
    }

    void loadAll() {
        Intent plugin = new Intent("com.mx.intent.action.PLUGIN");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> found = new ArrayList<ResolveInfo>();
        // Activities, receivers and services are all queried, but without flags the results carry
        // no filters, so this pass only gathers package names.
        found.addAll(pm.queryIntentActivities(plugin, 0));
        found.addAll(pm.queryBroadcastReceivers(plugin, 0));
        found.addAll(pm.queryIntentServices(plugin, 0));
        // A linked set keeps first-seen order and loads a package with several plugin components
        // only once.
        LinkedHashSet<String> packages = new LinkedHashSet<String>();
        for (ResolveInfo info : found) {
            // Receivers are reported through activityInfo as well, so only services fall through
            // to serviceInfo.
            if (info.activityInfo != null) {
                packages.add(info.activityInfo.packageName);
            } else if (info.serviceInfo != null) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        for (String packageName : packages) {
            load(packageName);
        }
        // listFiles gives null when the folder is missing or unreadable, and the loop condition
        // allows for that.
        File[] folders = new File(getWebAppFolder()).listFiles();
        for (int i = 0; folders != null && i < folders.length; i++) {
            if (new File(folders[i], "index.html").isFile()) {
                AddonManager.getInstance().add(new WebApp(folders[i]));
            }
        }
    }

    /** The folder that web apps are unzipped into, with a trailing '/'. */
    public static String getWebAppFolder() {
        return Environment.getExternalStorageDirectory().getPath() + "/webapp/";
    }

    /** Gives AddonManager the extension points of packageName; false when it offers none. */
    boolean load(String packageName) {
        AndroidAddon addon;
        try {
            addon = new AndroidAddon(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Intent points stay added even when no tab view follows, so the result is true if either
        // kind was found.
        boolean loaded = loadIntentAddons(addon);
        String viewClass = getString(addon, "ex_main_view_class");
        String urlPattern = getString(addon, "ex_main_view_url");
        // Both strings are needed; if either is missing or empty, no tab view is made.
        if (TextUtils.isEmpty(viewClass) || TextUtils.isEmpty(urlPattern)) {
            return loaded;
        }
        AddonManager.getInstance().add(new TabViewExPoint(addon, viewClass, urlPattern));
        return true;
    }

    private boolean loadIntentAddons(AndroidAddon addon) {
        Intent plugin = new Intent("com.mx.intent.action.PLUGIN");
        plugin.setPackage(addon.getPackageName());
        PackageManager pm = context.getPackageManager();
        // GET_RESOLVED_FILTER fills info.filter, which addIntentAddons reads for categories; the
        // last argument records which kind of component to launch.
        boolean loaded = addIntentAddons(addon, pm.queryIntentActivities(plugin, PackageManager.GET_RESOLVED_FILTER), 0);
        loaded |= addIntentAddons(addon, pm.queryBroadcastReceivers(plugin, PackageManager.GET_RESOLVED_FILTER), 1);
        loaded |= addIntentAddons(addon, pm.queryIntentServices(plugin, PackageManager.GET_RESOLVED_FILTER), 2);
        return loaded;
    }

    /** launchType: 0 activity, 1 broadcast receiver, 2 service (see IntentAddon). */
    private static boolean addIntentAddons(AndroidAddon addon, List<ResolveInfo> found, int launchType) {
        // The prefix is getCategory(""), that is "com.mx.intent.category.". A filter category
        // "com.mx.intent.category.c_menu_tab" therefore yields the id "c_menu_tab".
        String prefix = AndroidAddon.getCategory("");
        boolean loaded = false;
        for (ResolveInfo info : found) {
            // As in loadAll, receivers and activities both resolve into activityInfo, and only
            // services use serviceInfo.
            String className = info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
            ArrayList<String> ids = new ArrayList<String>();
            if (info.filter != null) {
                for (int i = 0; i < info.filter.countCategories(); i++) {
                    if (info.filter.getCategory(i).startsWith(prefix)) {
                        ids.add(info.filter.getCategory(i).substring(prefix.length()));
                    }
                }
            }
            // A component that names no extension-point category still becomes a tab menu entry.
            if (ids.isEmpty()) {
                ids.add("c_menu_tab");
            }
            for (String id : ids) {
                IntentAddon point = new IntentAddon();
                point.id = id;
                // Id and type are the same, so getAddonsByType finds the point by its category
                // suffix.
                point.type = id;
                point.owner = addon;
                point.className = className;
                point.launchType = launchType;
                AddonManager.getInstance().add(point);
                loaded = true;
            }
        }
        return loaded;
    }

    private static String getString(AndroidAddon addon, String name) {
        Resources res = addon.getContext().getResources();
        // getIdentifier returns 0 when the add-on has no resource of that name.
        int id = res.getIdentifier(name, "string", addon.getPackageName());
        return id == 0 ? null : res.getString(id);
    }
}

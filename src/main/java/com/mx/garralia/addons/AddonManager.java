/*
 * Singleton registry of extension points, held in one list in load order. AddonLoader appends
 * through add, AddonListener removes through removePackage, and pages read getAddons or
 * getAddonsByType. The list has no locking of its own, and init must run first because getAddon
 * uses the stored context.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * The extension points of the installed add-ons. AddonLoader fills it at start-up; AddonListener
 * keeps it in step as packages come and go.
 */
public final class AddonManager {

    private static AddonManager instance = null;

    private final ArrayList<AddonBase> addons = new ArrayList<AddonBase>();

    private Context context;

    private AddonManager() {
    }

    public static synchronized AddonManager getInstance() {
        if (instance == null) {
            instance = new AddonManager();
        }
        return instance;
    }

    /** Has listener told of every package installed, replaced or removed. */
    public void init(Context context, AddonListener listener) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(listener, filter);
    }

    /** Every extension point, in the order they were loaded. */
    public ArrayList<AddonBase> getAddons() {
        // This is the live list, not a copy: callers see later changes, and any change made
        // through it alters the registry.
        return addons;
    }

    public ArrayList<AddonBase> getAddonsByType(String type) {
        ArrayList<AddonBase> found = new ArrayList<AddonBase>();
        for (int i = 0; i < addons.size(); i++) {
            // Because equals is called on type, a null type argument throws, while points whose
            // own type is null simply never match.
            if (type.equals(addons.get(i).getType())) {
                found.add(addons.get(i));
            }
        }
        return found;
    }

    /**
     * The installed package packageName, as the package manager knows it now; null when it is not
     * installed.
     */
    public Addon getAddon(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            // A new Addon is built on every call, so it reflects the package as it is installed
            // now.
            return new Addon(context, context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Forgets all add-ons and loads the installed ones again. */
    public void reload() {
        // Web apps are dropped too and come back through loadAll's folder scan.
        addons.clear();
        AddonLoader.getInstance().loadAll();
    }

    void add(AddonBase addon) {
        addons.add(addon);
    }

    /** Drops the extension points of packageName; true when there were any. */
    boolean removePackage(String packageName) {
        boolean removed = false;
        // Walking backwards keeps the indexes of unvisited entries valid as items are removed.
        for (int i = addons.size() - 1; i >= 0; i--) {
            // Web apps have a null owner, so they are never removed here.
            if (addons.get(i).owner != null && addons.get(i).owner.getPackageName().equals(packageName)) {
                addons.remove(i);
                removed = true;
            }
        }
        return removed;
    }
}

/*
 * Keeps AddonManager in step with package installs and removals, and rebroadcasts a change only
 * when add-on points were actually gained or lost.
 */
package com.mx.garralia.addons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.braretro.ActionBroadcastManager;

/**
 * Hears packages being installed and removed (AddonManager.init registers it). When an add-on
 * comes or goes, AddonManager is updated and "com.mx.garralia.addon.PACKAGE_ADDED" or
 * "com.mx.garralia.addon.PACKAGE_REMOVED" goes out with the package in the extra "package".
 */
public final class AddonListener extends BroadcastReceiver {

    public AddonListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        String action;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // A package update also arrives as an add, so the old points are dropped first to keep
            // a reinstalled package from being listed twice.
            AddonManager.getInstance().removePackage(packageName);
            // A package without extension points sends out no notice.
            if (!AddonLoader.getInstance().load(packageName)) {
                return;
            }
            action = "com.mx.garralia.addon.PACKAGE_ADDED";
        } else {
            // Any other action is treated as a removal, and a package that offered no points is
            // ignored.
            if (!AddonManager.getInstance().removePackage(packageName)) {
                return;
            }
            action = "com.mx.garralia.addon.PACKAGE_REMOVED";
        }
        Intent notice = new Intent(action);
        notice.putExtra("package", packageName);
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(notice);
    }
}

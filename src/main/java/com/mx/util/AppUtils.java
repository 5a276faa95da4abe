package com.mx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in an app store.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** True if some installed app can show a market:// page. */
    public static boolean hasMarket(Context context) {
        Intent intent = storeIntent(context.getPackageName());
        // An empty result means no installed activity handles the URI for this app's own package.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Opens the page of appPackage in the store app storePackage. */
    public static void openAppInStore(Context context, String storePackage, String appPackage) {
        Intent intent = storeIntent(appPackage);
        intent.setPackage(storePackage);
        // The given context need not be an Activity, and Android refuses to start an activity from
        // a non-activity context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent storeIntent(String appPackage) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
    }
}

/*
 * Reports network availability by passing the context straight on to
 * NetworkUtils.isNetworkAvailable.
 */
package com.mx.util;

import android.content.Context;

import com.mx.garralia.webutil.NetworkUtils;

/**
 * Network state.
 */
public final class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    /** True if the active network is connected. */
    public static boolean isAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}

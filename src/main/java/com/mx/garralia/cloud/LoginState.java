/*
 * Answers whether someone is signed in by reading the "login" boolean from the default preferences
 * on every call, so a change shows at once; a missing flag reads as false.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether an account is signed in: the "login" flag of the default preferences, which
 * AccountManager sets on sign-in and logging out clears.
 */
final class LoginState {

    private static LoginState instance = null;

    private final Context context;

    private LoginState(Context context) {
        // Keeps the application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    static synchronized LoginState getInstance(Context context) {
        if (instance == null) {
            instance = new LoginState(context);
        }
        return instance;
    }

    final boolean isLoggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false);
    }
}

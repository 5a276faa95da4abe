/*
 * When run, writes a snapshot of the tip-count string under max_tip_key, the key
 * TipToastManager.init reads back; TipToastManager queues it on AsyncQueue so the blocking commit
 * runs there.
 */
package com.mx.garralia;

import android.content.SharedPreferences;

final class SaveTipRunnable implements Runnable {
    final TipToastManager manager;

    final SharedPreferences preferences;

    final String tips;

    SaveTipRunnable(TipToastManager paramTipToastManager,
            SharedPreferences paramSharedPreferences,
            String paramString) {
        manager = paramTipToastManager;
        preferences = paramSharedPreferences;
        tips = paramString;
    }

    @Override
    public final void run() {
        preferences.edit().putString("max_tip_key", tips).commit();
    }
}

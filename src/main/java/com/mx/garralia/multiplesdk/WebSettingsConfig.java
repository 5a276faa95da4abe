/*
 * Declares three steps that take a Context, a SharedPreferences and a WebSettings in turn.
 * Implementations keep state between calls, since applySettings gets only the WebSettings and must
 * draw on what the first two gathered.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

/**
 * WebView settings that depend on the SDK level: initialize fills in what comes from the device,
 * applyPreferences what the user chose, and applySettings puts both on a WebSettings.
 */
public interface WebSettingsConfig {

    void initialize(Context context);

    void applyPreferences(SharedPreferences preferences);

    void applySettings(WebSettings settings);
}

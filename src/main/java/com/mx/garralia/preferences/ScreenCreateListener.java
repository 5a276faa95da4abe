/*
 * Single-method callback that receives a PreferenceManager and a PreferenceScreen on screen
 * creation.
 */
package com.mx.garralia.preferences;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public interface ScreenCreateListener
{
    public void onScreenCreate(final PreferenceManager p0, final PreferenceScreen p1);
}

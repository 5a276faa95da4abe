/*
 * Single-method callback that receives a PreferenceManager and a PreferenceScreen on screen
 * refresh.
 */
package com.mx.garralia.preferences;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public interface ScreenRefreshListener
{
    public void onScreenRefresh(final PreferenceManager p0, final PreferenceScreen p1);
}

/*
 * Single-method callback that passes a PreferenceManager to a listener on init.
 */
package com.mx.garralia.preferences;

import android.preference.PreferenceManager;

public interface ManagerInitListener
{
    public void onManagerInit(final PreferenceManager p0);
}

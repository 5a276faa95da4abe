/*
 * Single-method callback that passes a PreferenceManager to a listener on update.
 */
package com.mx.garralia.preferences;

import android.preference.PreferenceManager;

public interface ManagerUpdateListener
{
    public void onManagerUpdate(final PreferenceManager p0);
}

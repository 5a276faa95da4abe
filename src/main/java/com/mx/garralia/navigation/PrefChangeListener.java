/*
 * Watches shared preferences and, when the key marking the server configuration as loaded changes,
 * asks the message box helper to schedule showing the home view's message box in its activity.
 */
package com.mx.garralia.navigation;

import android.content.SharedPreferences;

import com.mx.garralia.messagebox.MessageBoxHelper;

final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MxBrowserHomeView homeView;

    PrefChangeListener(final MxBrowserHomeView homeView) {
        this.homeView = homeView;
    }
    
    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if ("pref_server_config_has_loaded".equals(key)) {
            MessageBoxHelper.getInstance().scheduleShow(this.homeView.getActivity(), this.homeView.messageBox);
        }
    }
}

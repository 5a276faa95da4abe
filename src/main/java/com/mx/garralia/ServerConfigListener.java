/*
 * Shared-preference listener that reapplies the activity's server config only when the
 * "pref_server_config_has_loaded" key changes.
 */
package com.mx.garralia;

import android.content.SharedPreferences;

final class ServerConfigListener
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  ServerConfigListener(MxBrowserActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sp, String key)
  {
    // Calling equals on the literal also handles a null key without throwing.
    if ("pref_server_config_has_loaded".equals(key))
      this.activity.applyServerConfig();
  }

  final MxBrowserActivity activity;
}

/*
 * Listener for a user-agent choice dialog. It stores the chosen user-agent value, saves the
 * preferences and reports the choice along with the current page URL.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.AnalyticsTracker;

final class UserAgentDialogListener implements DialogInterface.OnClickListener
{
  /**
   * Both arrays are indexed by the same position, so they must be parallel and hold one entry per
   * dialog item.
   */
  UserAgentDialogListener(MxBrowserActivity activity, String[] uaTypes, String[] uaTypeDesc)
  {
    this.activity = activity;
    this.uaTypeValue = uaTypes;
    this.uaTypeDesc = uaTypeDesc;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    BrowserPreferences.getInstance().putString("ua_type", this.uaTypeValue[which]);
    dialog.dismiss();
    // The preferences are saved only after the choice is stored and the dialog is closed. For
    // which = 1, uaTypeValue[1] is saved.
    BrowserPreferences.getInstance().save(this.activity.getMxSharedPreferences());
    // Any failure while reporting, such as a missing active client, is printed and swallowed, and
    // the stored choice stays in place.
    try {
      String currentUrl = this.activity.getViewManager().getActiveClient().getUrl();
      AnalyticsTracker.getInstance().trackButtonPress("UA=" + this.uaTypeDesc[which] + ";URL=" + currentUrl); } catch (Exception e) {
      e.printStackTrace();
    }
  }

  final MxBrowserActivity activity;
  final String[] uaTypeValue;
  final String[] uaTypeDesc;
}

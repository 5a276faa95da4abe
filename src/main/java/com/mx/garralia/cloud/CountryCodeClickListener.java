/*
 * Opens a single-choice dialog of country codes with the current user's saved choice preselected.
 * CountryCodeDialogListener then stores the new choice and shows its text in textView.
 */
package com.mx.garralia.cloud;

import android.view.View;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.garralia.R;

final class CountryCodeClickListener implements View.OnClickListener {
   final MxCloudSendActivity activity;
   /**
    * The label that shows the chosen code text; CountryCodeDialogListener writes to it.
    */
   final TextView textView;

   CountryCodeClickListener(MxCloudSendActivity activity, TextView textView) {
      this.activity = activity;
      this.textView = textView;
   }

   @Override
   public final void onClick(View view) {
      MxAlertDialog.Builder builder = new MxAlertDialog.Builder(this.activity);
      builder.setTitle(this.activity.getResources().getString(R.string.cloud_send_country_code));
      MxCloudSendActivity sender = this.activity;
      AccountManager.getInstance();
      // The index is stored per user id. Before any choice has been saved, the activity's
      // defaultCountryCodeIndex is preselected.
      int selectedIndex = CloudPreferences.getPreferences(sender, AccountManager.getUserId()).getInt("country_tel_code_index", MxCloudSendActivity.defaultCountryCodeIndex);
      builder.setSingleChoiceItems(this.activity.getCountryCodeItems(), selectedIndex, new CountryCodeDialogListener(this));
      builder.create().show();
   }
}

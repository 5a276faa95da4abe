/*
 * Handles a pick in the country-code dialog. It saves the chosen index in the current user's
 * preferences, writes the matching code text into the label, and closes the dialog.
 */
package com.mx.garralia.cloud;

import android.content.DialogInterface;

import com.mx.account.AccountManager;

final class CountryCodeDialogListener implements DialogInterface.OnClickListener {
   final CountryCodeClickListener clickListener;

   CountryCodeDialogListener(CountryCodeClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MxCloudSendActivity sender = this.clickListener.activity;
      AccountManager.getInstance();
      // CountryCodeClickListener reads this same key to preselect the item the next time the
      // dialog opens.
      CloudPreferences.getPreferences(sender, AccountManager.getUserId()).edit().putInt("country_tel_code_index", which).commit();
      String codeText = this.clickListener.activity.getCountryCodeText(which);
      this.clickListener.textView.setText(codeText);
      dialog.dismiss();
   }
}

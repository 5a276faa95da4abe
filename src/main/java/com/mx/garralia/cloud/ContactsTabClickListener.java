/*
 * Switches the send activity to its contacts tab, mirroring SendTabClickListener. The contacts tab
 * becomes selected and unclickable, the send tab becomes clickable again, and the tab container is
 * emptied and given the contacts view.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class ContactsTabClickListener implements View.OnClickListener {
   final MxCloudSendActivity activity;

   ContactsTabClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.sendTab.setClickable(true);
      this.activity.contactsTab.setClickable(false);
      this.activity.contactsTab.setSelected(true);
      this.activity.sendTab.setSelected(false);
      // Removing all views first keeps only one tab's view in the container at a time.
      this.activity.tabContainer.removeAllViews();
      this.activity.tabContainer.addView(this.activity.contactsView, this.activity.layoutParams);
      this.activity.contactsView.requestFocus();
      this.activity.contactsView.requestFocusFromTouch();
   }
}

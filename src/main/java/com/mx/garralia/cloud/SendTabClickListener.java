/*
 * Switches to the send tab, mirroring ContactsTabClickListener. It also refreshes the device list
 * so the devices shown are current when the tab opens.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class SendTabClickListener implements View.OnClickListener {
   final MxCloudSendActivity activity;

   SendTabClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Only the inactive tab stays clickable, so tapping the selected tab does nothing.
      this.activity.contactsTab.setClickable(true);
      this.activity.sendTab.setClickable(false);
      this.activity.sendTab.setSelected(true);
      this.activity.contactsTab.setSelected(false);
      this.activity.tabContainer.removeAllViews();
      this.activity.tabContainer.addView(this.activity.sendView, this.activity.layoutParams);
      this.activity.sendView.requestFocus();
      this.activity.sendView.requestFocusFromTouch();
      // notifyDataSetChanged redraws the current rows, and refreshDeviceList then asks the
      // activity to reload them.
      this.activity.deviceAdapter.notifyDataSetChanged();
      this.activity.refreshDeviceList();
   }
}

/*
 * Finishes the send activity on click, without the broadcast unregistration that ExitClickListener
 * performs first.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
   final MxCloudSendActivity activity;

   CloseClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.finish();
   }
}

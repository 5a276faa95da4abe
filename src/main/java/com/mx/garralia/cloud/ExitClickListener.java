/*
 * Unregisters the send activity from the action broadcasts and then finishes it.
 */
package com.mx.garralia.cloud;

import android.view.View;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;

final class ExitClickListener implements View.OnClickListener {
   final MxCloudSendActivity activity;

   ExitClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // The cast requires the activity to implement ActionReceiver. Unregistering before finish
      // keeps a finished activity off the listener list.
      ActionBroadcastManager.getInstance().unregisterListener((ActionReceiver) this.activity);
      this.activity.finish();
   }
}

/*
 * Handles the editor action on the contact field. Whatever text is there is offered as a recipient
 * address, and the field is cleared only if the adapter accepts it.
 */
package com.mx.garralia.cloud;

import android.view.KeyEvent;
import android.widget.TextView;

import com.mx.garralia.util.DebugLog;

final class InputDoneListener implements TextView.OnEditorActionListener {
   final MxCloudSendActivity activity;

   InputDoneListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      String actionLog = "actionId: " + actionId + "  event: " + event;
      DebugLog.info();
      Recipient recipient = new Recipient();
      recipient.address = view.getText().toString();
      if(this.activity.recipientAdapter.addRecipient(recipient)) {
         view.setText((CharSequence)null);
      }

      // Returning true consumes every action, including those for empty or rejected text, which
      // stays in the field for correction.
      return true;
   }
}

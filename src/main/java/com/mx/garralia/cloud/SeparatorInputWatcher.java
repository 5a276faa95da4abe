/*
 * Watches the contact field and turns the typed text into a recipient when a separator character
 * ends it. On a successful add, it posts ClearInputRunnable through the activity's notify handler
 * so the field is emptied after this callback.
 */
package com.mx.garralia.cloud;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mx.garralia.util.DebugLog;

final class SeparatorInputWatcher implements TextWatcher {
   final MxCloudSendActivity activity;

   SeparatorInputWatcher(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      String changeLog = "afterTextChanged： s: " + editable;
      DebugLog.info();
   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      String changeLog = "onTextChanged： cs: " + text + " start: " + start + " count: " + count + " before: " + before;
      DebugLog.info();
      // count == 1 limits this to single-character insertions, so a multi-character paste is not
      // split.
      if(!TextUtils.isEmpty(text) && count == 1) {
         // The last character of the whole text is tested, which is the typed character when
         // typing at the end.
         char lastChar = text.charAt(text.length() - 1);
         String inputLog = "end input : " + lastChar;
         DebugLog.info();
         // a typed separator completes the current address
         if(lastChar == 44 || lastChar == 59 || lastChar == 32 || lastChar == 65292 || lastChar == 65307 || lastChar == '\u3000') {
            // The separator is dropped, so abc followed by a separator offers abc. A lone
            // separator leaves an empty address, which addRecipient rejects without a toast.
            String address = text.subSequence(0, text.length() - 1).toString();
            Recipient recipient = new Recipient();
            recipient.address = address;
            if(this.activity.recipientAdapter.addRecipient(recipient)) {
               // Posting delays the clearing until the text-change callbacks have returned,
               // instead of editing the text inside onTextChanged.
               this.activity.getNotifyHandler().post(new ClearInputRunnable(this));
            }
         }
      }

   }
}

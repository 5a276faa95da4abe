/*
 * Caps the message input at 140 characters. After each change, longer text is cut back to the
 * limit, a toast names the limit, and the cursor moves to the end.
 */
package com.mx.garralia.cloud;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.mx.garralia.util.DebugLog;
import com.mx.garralia.R;

final class LengthLimitWatcher implements TextWatcher {
   final MxCloudSendActivity activity;

   LengthLimitWatcher(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      String changeLog = "afterTextChanged： s: " + editable;
      DebugLog.info();
      String text = editable.toString();
      if(!TextUtils.isEmpty(text) && text.length() > 140) {
         Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.cloud_send_text_too_long, new Object[]{String.valueOf(140)}), Toast.LENGTH_SHORT).show();
         // For example, pasting 150 characters keeps the first 140.
         text = text.substring(0, 140);
         // setText calls this watcher again, but the text is now exactly 140 characters long, so
         // no further cut happens.
         this.activity.messageInput.setText(text);
         // Places the cursor after the last kept character.
         this.activity.messageInput.setSelection(140);
      }

   }

   @Override
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}

/*
 * Backs the send activity's recipient list with an in-memory list of Recipient items. addRecipient
 * is the gate the input listeners use: it enforces a limit of five, normalizes the address through
 * the activity, and rejects invalid or duplicate entries with a toast. Each row shows the nickname
 * and address and carries a remove control bound to its position.
 */
package com.mx.garralia.cloud;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import com.mx.garralia.R;

final class RecipientAdapter extends BaseAdapter {
   final MxCloudSendActivity activity;
   /**
    * SendClickListener reads this list directly and RemoveClickListener removes from it.
    */
   ArrayList<Recipient> items = new ArrayList<>();

   RecipientAdapter(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // Ids are positions, so they shift when earlier rows are removed.
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      RecipientItemView itemView;
      if(convertView == null) {
         itemView = new RecipientItemView(this.activity, this.activity);
      } else {
         // Recycled rows are cast to RecipientItemView, the only row type this adapter creates.
         itemView = (RecipientItemView)convertView;
      }

      itemView.setId(position);
      Recipient recipient = this.items.get(position);
      String text;
      // A recipient with nickname Ann and address 555 shows as "Ann  555" with two spaces. Without
      // a nickname, only the address is shown.
      if(recipient.nickname == null) {
         text = recipient.address;
      } else {
         text = recipient.nickname + "  " + recipient.address;
      }

      itemView.label.setText(text);
      // A fresh listener on each bind keeps the captured position equal to the row's current
      // index.
      itemView.clickArea.setOnClickListener(new RemoveClickListener(this, position));
      // Removes any click listener left on the row itself.
      itemView.setOnClickListener(null);
      return itemView;
   }

   public final boolean addRecipient(Recipient recipient) {
      boolean added = false;
      // The limit is checked before the address, so a full list shows the toast even for empty
      // input.
      if(this.getCount() >= 5) {
         Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.cloud_send_too_many_recipients, new Object[]{String.valueOf(5)}), Toast.LENGTH_SHORT).show();
      } else if(!TextUtils.isEmpty(recipient.address)) {
         // The recipient's address is replaced by its normalized form, so the duplicate check and
         // later sending use that form.
         recipient.address = this.activity.normalizeAddress(recipient.address);
         if(TextUtils.isEmpty(recipient.address)) {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.cloud_send_invalid_recipient), Toast.LENGTH_SHORT).show();
         } else if(this.items.contains(recipient)) {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.cloud_send_duplicate_recipient), Toast.LENGTH_SHORT).show();
         } else {
            this.items.add(recipient);
            this.notifyDataSetChanged();
            added = true;
         }
      }
      return added;
   }
}

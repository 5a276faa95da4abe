/*
 * Sends the current item to every chosen recipient as one ShareMessage. Each recipient's address
 * becomes a target, and nicknames the user gave are saved for known contacts that lack one and for
 * unknown addresses. Any address still typed in the contact field is added while there is room,
 * and the message is trimmed to 140 characters. The message then goes to ResendManager and the
 * activity closes; with no target at all, only a toast is shown.
 */
package com.mx.garralia.cloud;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.ShareMessage;

import java.util.ArrayList;
import java.util.Iterator;
import com.mx.garralia.R;

final class SendClickListener implements View.OnClickListener {
   final MxCloudSendActivity activity;

   SendClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      ArrayList<Contact> contacts = this.activity.getContacts();
      // Recipients whose nicknames should be saved, passed to saveNicknames in one batch.
      ArrayList<Recipient> newNicknames = new ArrayList<>();
      ArrayList<String> targets = new ArrayList<>();
      Iterator<Recipient> recipientIterator = this.activity.recipientAdapter.items.iterator();

      while(recipientIterator.hasNext()) {
         Recipient recipient = recipientIterator.next();
         targets.add(recipient.address);
         // Recipients are matched to stored contacts by exact address string.
         Iterator<Contact> contactIterator = contacts.iterator();
         boolean found = false;

         while(contactIterator.hasNext()) {
            Contact contact = contactIterator.next();
            if(contact.address.equals(recipient.address)) {
               // a known contact without a nickname gets the one entered here
               if(TextUtils.isEmpty(contact.nickname) && !TextUtils.isEmpty(recipient.nickname)) {
                  newNicknames.add(recipient);
               }
               found = true;
               break;
            }
         }

         // An unknown address is saved only when the user gave it a nickname.
         if(!found && !TextUtils.isEmpty(recipient.nickname)) {
            newNicknames.add(recipient);
         }
      }

      if(newNicknames.size() > 0) {
         this.activity.saveNicknames(newNicknames);
      }

      String input;
      // This uses the same limit of five that addRecipient enforces. With five recipients the
      // typed text is ignored; with three recipients plus typed text, there are four targets.
      if(targets.size() < 5) {
         input = this.activity.contactInput.getText().toString();
         input = this.activity.normalizeAddress(input);
         if(input != null) {
            targets.add(input);
         }
      }

      // This is the only path that leaves the activity open.
      if(targets.size() <= 0) {
         Toast.makeText(this.activity, this.activity.getResources().getString(R.string.cloud_send_no_recipient), Toast.LENGTH_SHORT).show();
      } else {
         input = this.activity.messageInput.getText().toString();
         String message = input;
         if(!TextUtils.isEmpty(input)) {
            message = input;
            // Same 140-character cap as LengthLimitWatcher; a 150-character message is sent as its
            // first 140.
            if(input.length() > 140) {
               message = input.substring(0, 140);
            }
         }

         ShareMessage shareMessage = new ShareMessage();
         shareMessage.type = this.activity.type;
         shareMessage.data = this.activity.data;
         shareMessage.title = this.activity.title;
         shareMessage.targets = targets;
         shareMessage.message = message;
         shareMessage.fileName = MxCloudSendActivity.getFileName(this.activity.data, this.activity.type);
         shareMessage.url = this.activity.url;
         shareMessage.filePath = this.activity.filePath;
         // Share sends always use the transfer server path, unlike the cloud branch in
         // ResendItemClickListener.
         shareMessage.serverPath = MxDataTransfer.getInstance().getServerPath();
         shareMessage.fileSize = this.activity.fileSize;
         ResendManager.getInstance().resend(shareMessage, this.activity.getNotifyHandler());
         this.activity.finish();
      }

   }
}

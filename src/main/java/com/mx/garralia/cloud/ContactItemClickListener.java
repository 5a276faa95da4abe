/*
 * Turns a picked contact suggestion into a recipient. It takes the address from the chosen entry
 * text, finds stored contacts with exactly that address, adds each one to the recipient list, and
 * then clears the input.
 */
package com.mx.garralia.cloud;

import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
   final MxCloudSendActivity activity;

   ContactItemClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String selected = this.activity.contactInput.getLastReplacedText();
      // the address follows the first line break of the selected entry
      String address = selected.substring(selected.indexOf(10) + 1);
      Iterator<Contact> iterator = this.activity.getContacts().iterator();

      while(iterator.hasNext()) {
         Contact contact = iterator.next();
         // The loop does not stop at the first match, so every contact with this address is
         // offered. addRecipient's own limit and duplicate checks decide what is kept.
         if(contact.address.equals(address)) {
            String target = contact.address;
            // For example, country code 1 and address 555 become the target 1-555, which
            // addRecipient then normalizes.
            if(contact.hasCountryCode) {
               target = contact.countryCode + "-" + contact.address;
            }

            Recipient recipient = new Recipient();
            recipient.nickname = contact.nickname;
            recipient.address = target;
            this.activity.recipientAdapter.addRecipient(recipient);
         }
      }

      // The input is cleared whether or not anything was added.
      this.activity.contactInput.setText((CharSequence)null);
   }
}

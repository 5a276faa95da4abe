/*
 * Removes the recipient at a fixed position from the adapter's list and refreshes the list view.
 */
package com.mx.garralia.cloud;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
   final int position;
   final RecipientAdapter adapter;

   RemoveClickListener(RecipientAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      // position comes from the last getView bind, and notifyDataSetChanged rebinds the rows so
      // their listeners get updated positions.
      this.adapter.items.remove(this.position);
      this.adapter.notifyDataSetChanged();
   }
}

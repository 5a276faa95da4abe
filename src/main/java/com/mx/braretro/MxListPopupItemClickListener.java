/*
 * Item tap handler for MxListPopup. It reads the tapped item first, because clear empties the
 * adapter. It then dismisses and clears the popup and hands the item to onItemSelected.
 */
package com.mx.braretro;

import android.view.View;
import android.widget.AdapterView;

final class MxListPopupItemClickListener implements AdapterView.OnItemClickListener {
	final MxListPopup popup;
	
	MxListPopupItemClickListener(MxListPopup popup){
		this.popup = popup;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
	    final CommandItem menuitem = this.popup.adapter.getItem(position);
	    this.popup.dismiss();
	    this.popup.clear();
        this.popup.onItemSelected(menuitem);
	}
}

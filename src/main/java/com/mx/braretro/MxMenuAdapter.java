/*
 * ArrayAdapter of command items that takes every row view from the owning panel's getItemView and
 * ignores the recycled view.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public final class MxMenuAdapter extends ArrayAdapter<CommandItem> {
	final MxPopupPanel owner;
	
	public MxMenuAdapter(MxPopupPanel owner){
		super(owner.context,0);
		this.owner = owner;
	}
	
	public final View getView(int pos, View view, ViewGroup viewgroup) {
		return owner.getItemView(pos);
	}
}

/*
 * Popup list menu. The constructor inflates a ListView layout into the panel, binds it to the
 * shared adapter and routes item taps through MxListPopupItemClickListener to onItemSelected.
 * populate copies only visible items into the adapter. getItemView builds a new MxMenuItemImpl for
 * each row, copying the title, icon and command id and picking a background by position.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mx.garralia.kochava.R;

public class MxListPopup extends MxPopupPanel {
	
	boolean visible = false;
	
	private Context context2;

	/**
	 * Hands the tapped item to the listener; menus that need their target pass it themselves.
	 */
	protected void onItemSelected(CommandItem item){
		if (listener != null) {
			listener.onMxMenuItemClick(item, null);
		}
	}

	public MxListPopup(ViewGroup parent,
			MxMenuItemClickListener listener,int width) {
		super(parent, listener, width,ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context2 = parent.getContext();
		View view = View.inflate(context2,
				R.layout.mx_listpopup, null);
		ListView listView = (ListView) view.findViewById(R.id.ListPopupContent);
		listView.setOnItemClickListener(
				new MxListPopupItemClickListener(this));
		setContentView(view);
		listView.setAdapter(adapter);
	}

	@Override
	public final void prepare() {}

	@Override
	public final View getItemView(int index) {
		// There is no view recycling: each call creates a new item view from the adapter entry.
		MxMenuItemImpl source = (MxMenuItemImpl) this.adapter.getItem(index);
		MxMenuItemImpl item = (MxMenuItemImpl) this.newItem();
		item.bindText(source.getTitle(), source.getIcon(), source.getCommandId());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int) context2.getResources().getDimension(R.dimen.popup_item_height));
		item.setLayoutParams(params);
		item.setTitleColorWhite();
		int count = adapter.getCount();
		// A single row gets the full frame. Otherwise the first row gets the top background, the
		// last gets the bottom and the rest get the middle; with 3 rows, indices 0, 1 and 2 map to
		// top, middle and bottom.
		if (count == 1) {
			item.findViewById(R.id.menu_item_frame).setBackgroundResource(R.drawable.menu_item_frame_selector);
		} else if (index == 0) {
			item.findViewById(R.id.menu_item_frame).setBackgroundResource(R.drawable.menu_top_selector);
		} else if (index == count -1 ) {
			item.findViewById(R.id.menu_item_frame).setBackgroundResource(R.drawable.menu_bottom_selector);
		} else {
			item.findViewById(R.id.menu_item_frame).setBackgroundResource(R.drawable.menu_middle_selector);
		}
		return item;
	}

	@Override
	public final CommandItem newItem() {
		CommandItem accessor = new MxMenuItemImpl(this.context2,
				R.layout.mx_menuitem_always, R.id.MxMenuItemResourceIcon,
				R.id.MxMenuItemResourceTitle);
		return accessor;

	}

	@Override
	public final void populate() {
		// Notifications are off while clearing and refilling, so the list redraws once, at the
		// final notifyDataSetChanged.
		this.adapter.setNotifyOnChange(false);
		this.adapter.clear();
		for (CommandItem item : items) {
			if (item.isVisible()) {
				this.adapter.add(item);
			}
		}
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the content view's background only when the container holds exactly one child, and
	 * returns false otherwise.
	 */
	public final boolean setBackgroundRes(int resId){
		boolean result = true;
		if(this.container.getChildCount() == 1){
			View childView = this.container.getChildAt(0);
			childView.setBackgroundResource(resId);
		} else {
			result = false;
		}
		return result;
    }
	
}

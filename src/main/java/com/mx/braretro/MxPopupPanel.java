/*
 * Base for popup menus built on a focusable PopupWindow whose content root is an MxPopupFrame.
 * Items live in the items list, and a subclass's populate copies them into the adapter, which asks
 * getItemView for each row. Both show paths populate only when the adapter is empty. They show
 * only when at least one row exists and the window is not already showing. As a result, items
 * added while the adapter still has rows stay hidden until clear empties it.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

public abstract class MxPopupPanel implements MxMenu {
	/**
	 * Alpha of the frame's dim overlay, shared by every panel; 0 leaves the content undimmed.
	 */
	static int dimAlpha = 0;

	private PopupWindow popupWindow;

	MxPopupFrame container;

	public MxMenuAdapter adapter = null;

	public abstract void populate();

	public abstract View getItemView(int index);

	public abstract CommandItem newItem();

	protected MxMenuItemClickListener listener;

	protected Context context;

	protected ArrayList<CommandItem> items = new ArrayList<CommandItem>();
	
	private ViewGroup parent;

	public MxPopupPanel(ViewGroup parent, MxMenuItemClickListener listener,
			int width, int height) {
		this.parent = parent;
		this.container = new MxPopupFrame(this, parent.getContext());
		// The last argument makes the window focusable, so the frame receives key events such as
		// back.
		this.popupWindow = new PopupWindow(container, width, height, true);
		this.listener = listener;
		this.context = parent.getContext();
		this.adapter = new MxMenuAdapter(this);
	}

	public void showWithGravity(int verticalGravity, int x, int y) {
		if (adapter.getCount() == 0) {
			populate();
		}
		if (adapter.getCount() > 0) {
			if (!popupWindow.isShowing()) {
				adapter.notifyDataSetChanged();
				this.showAtLocation(verticalGravity, x, y);
			}
		}
	}

	public final void showAtLocation(int gravity, int x, int y) {
		String message = "x: " + x + " y: " + y + " gravity: " + gravity;
		DebugLog.debug();
		popupWindow.showAtLocation(this.parent, gravity, x, y);
	}

	public final void showAsDropDown(View anchor) {
		if (adapter.getCount() == 0) {
			populate();
		}
		if (adapter.getCount() > 0) {
			if (!popupWindow.isShowing()) {
				adapter.notifyDataSetChanged();
				popupWindow.showAsDropDown(anchor);
			}
		}
	}

	public final void setListener(MxMenuItemClickListener listener2) {
		this.listener = listener2;
	}

	public final void setContentView(View view) {
		container.removeAllViews();
		container.addView(view);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Convenience form that creates the item with no icon.
	 */
	public final CommandItem createItem(CharSequence charsequence, int arg3) {
		return this.createItem(charsequence, null, arg3);
	}

	public final CommandItem createItem(CharSequence charsequence,
			Drawable icon, int arg4) {
		CommandItem menuitem = this.newItem();
		// Each new item has its group reset and its title, icon and command id set, then goes
		// through addItem.
		menuitem.resetGroup();
		menuitem.setTitle(charsequence);
		menuitem.setIcon(icon);
		menuitem.setCommandId(arg4);
		this.addItem(menuitem);
		return menuitem;
	}

	public final void addItem(CommandItem menuitem) {
		// Duplicates by equals are skipped, so re-adding an item keeps a single entry.
		if(!this.items.contains(menuitem)){
			this.items.add(menuitem);	
		}
	}

	public final void removeItemById(int id) {
		CommandItem menuitem = findItemById(id);
		if (menuitem != null) {
			items.remove(menuitem);
		}
	}

	public final CommandItem getItem(int index) {
		return this.items.get(index);
	}

	public final boolean isShowing() {
		return this.popupWindow.isShowing();
	}

	/**
	 * Linear scan that returns the first item with that command id, or null.
	 */
	public final CommandItem findItemById(int id) {
		CommandItem menuItem = null;
		for (CommandItem item : items) {
			if (item.getCommandId() == id) {
				menuItem = item;
				break;
			}
		}
		return menuItem;
	}

	/**
	 * Empties both the adapter and the item list. The next show then populates from an empty list
	 * and shows nothing until items are added again.
	 */
	public final void clear() {
		this.adapter.clear();
		this.items.clear();
	}

	public final int getWidth() {
		return this.container.getWidth();
	}

}

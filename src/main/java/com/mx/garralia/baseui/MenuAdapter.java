/*
 * Adapter that serves the owning DownloadMenu's menuItems list directly as grid cells. The row
 * count and the items come from that list, and each cell is the item view itself.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.braretro.MxMenuItemImpl;
import com.mx.garralia.util.DebugLog;

 final class MenuAdapter extends BaseAdapter {
	 final DownloadMenu menu;
	
	
	 MenuAdapter(DownloadMenu downloadmenu) {
		   	 super();
		   	 menu = downloadmenu;
		    }

		@Override
		public final int getCount() {
			return menu.menuItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return menu.menuItems.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// An item's id is its position, so ids change when the list changes.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			String message = "mMenuItems size==" + menu.menuItems.size();
			DebugLog.debug();
			MxMenuItemImpl item = (MxMenuItemImpl) menu.menuItems.get(position);
			// A title id of -1 means there is no string resource. Otherwise the title is reloaded
			// from resources on each getView, and convertView is never reused.
			if (item.getTitleId() != -1)
				item.setTitle(menu.context.getString(item.getTitleId()));
			return item;
		}
	}

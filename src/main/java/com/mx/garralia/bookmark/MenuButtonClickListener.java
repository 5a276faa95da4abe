package com.mx.garralia.bookmark;

import android.view.View;

import com.mx.garralia.R;
import com.mx.braretro.MxMenuInflater;
import com.mx.garralia.util.DebugLog;

/**
 * Toggles the popup: dismisses it if it is showing, otherwise inflates it afresh, marks the current
 * sort order, attaches the menu listener and shows it under the button. Does nothing when there is
 * no popup.
 */
final class MenuButtonClickListener implements View.OnClickListener
{
	final BookmarkClientView view;
	final MxMenuInflater inflater;
	
	MenuButtonClickListener(BookmarkClientView view, MxMenuInflater inflater)
	{
		this.view = view;
		this.inflater = inflater;
	}

	public final void onClick(View v)
	{	
		DebugLog.info();
		
		if (null != view.popupMenu)
		{
			if (view.popupMenu.isShowing())
			{
				view.popupMenu.dismiss();
			}
			else
			{
				view.popupMenu.clear();
				inflater.inflate(R.xml.bookmark_contextmenu_sort, view.popupMenu);
				view.popupMenu.populate();
				view.setSortOrder(view.sortOrder);
				view.popupMenu.setListener(view.menuListener);
				view.popupMenu.showAsDropDown(v);
			}	
		}
	}
}

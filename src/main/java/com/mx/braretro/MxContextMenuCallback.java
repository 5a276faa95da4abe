/*
 * Callback that fills an MxListPopup as the context menu for a view and also receives its item
 * clicks.
 */
package com.mx.braretro;

import android.view.ContextMenu;
import android.view.View;

public interface MxContextMenuCallback extends
		MxMenuItemClickListener {
	boolean onCreateMxContextMenu(MxListPopup menu, View view,
			ContextMenu.ContextMenuInfo info);
}

/*
 * Builds the popup for a tablet tile and tailors it to the tile at the drop position.
 * getPopupWindow must run before setDropPosition, because the latter changes the visibility of
 * views the former inflates. The listeners read position from this object when clicked, so
 * setDropPosition must run before a choice is made.
 */
package com.mx.garralia.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class TabletPopupMenu implements PopupProvider {
	/**
	 * Tile index set by setDropPosition and read by the edit, open and delete listeners.
	 */
	int position;
	private LinearLayout popupLayout;
	private TextView editView;
	private TextView openView;
	private TextView deleteView;
	final MxHomeViewTablet10 tabletView;

	TabletPopupMenu(MxHomeViewTablet10 tablet) {
		tabletView = tablet;
	}

	@Override
	public final PopupWindow getPopupWindow() {
		popupLayout = (LinearLayout) LayoutInflater
				.from(this.tabletView.getActivity()).inflate(
						R.layout.edit_bookmark_dialog, null);
		popupLayout.setBackgroundResource(R.drawable.drop_window);
		// -2 is WRAP_CONTENT, so the window sizes itself to the menu layout.
		PopupWindow window = new PopupWindow(this.popupLayout, -2, -2);
		editView = ((TextView) this.popupLayout.findViewById(R.id.edit));
		// "delete" gets ResetClickListener, which removes the item (MxHomeViewTablet10.removeItem,
		// which for an add-on also does RemoveClickListener's removeWidgetView). "open" was given
		// RemoveClickListener, so it opened nothing; it opens the item.
		editView.setOnClickListener(new EditClickListener(this));
		openView = ((TextView) this.popupLayout.findViewById(R.id.open));
		openView.setOnClickListener(new OpenClickListener(this));
		deleteView = ((TextView) this.popupLayout.findViewById(R.id.delete));
		deleteView.setOnClickListener(new ResetClickListener(this));
		return window;
	}

	@Override
	public final void setDropPosition(int position) {
		this.position = position;
		int source = MxHomeViewTablet10.getItemSource(tabletView, position);
		String url = MxHomeViewTablet10.getItemUrl(tabletView, position);
		boolean removable = MxHomeViewTablet10.isItemRemovable(tabletView, position);
		String message = new StringBuilder().append("url = ").append(url).toString();
		DebugLog.d();
		// Source 6 tiles offer open and delete, and other removable tiles offer edit and delete. A
		// tile that is neither source 6 nor removable hides the whole menu layout.
		if (source == 6) {
			this.popupLayout.setVisibility(View.VISIBLE);
			this.editView.setVisibility(View.GONE);
			this.openView.setVisibility(View.VISIBLE);
			this.deleteView.setVisibility(View.VISIBLE);
		} else if (removable == false) {
			this.popupLayout.setVisibility(View.GONE);
		} else {
			this.popupLayout.setVisibility(View.VISIBLE);
			this.deleteView.setVisibility(View.VISIBLE);
			this.editView.setVisibility(View.VISIBLE);
			this.openView.setVisibility(View.GONE);
		}
	}
}

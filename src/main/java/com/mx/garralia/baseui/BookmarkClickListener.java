/*
 * The panel is dismissed before anything else, so it closes even when no command follows; a
 * command goes out only when an id was chosen and the panel has an owner.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;

/**
 * Clicks in the favorites panel. The panel is dismissed first; then "add this page" sends the
 * add-bookmark command to the panel's owner, the folder row, the tip and "open bookmarks" send the
 * bookmarks-screen command (where the default folder is picked and the sync button is), and the
 * cloud tip also marks its "new" tip as seen. The close button only dismisses.
 */
final class BookmarkClickListener implements View.OnClickListener {

	final BookmarkPanel panel;

	BookmarkClickListener(BookmarkPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		panel.dismiss();

		// -1 means no command: ids not listed, such as the close button's, keep it and only the
		// dismiss happens.
		int id = -1;
		switch (v.getId()) {
		case R.id.bookmark_help_action2:
			id = R.id.menu_add_bookmark;
			break;

		case R.id.bookmark_tips3:
			// Only this tip clears the preference, so the "new" tip stays until this row is
			// tapped.
			BrowserPreferences.getInstance().putBoolean("fav_send_to_cloud_tips_new", false);
			id = R.id.menu_bookmarks;
			break;

		case R.id.bookmark_tips1:
		case R.id.bookmark_tips2:
		case R.id.bookmark_help_action1:
			id = R.id.menu_bookmarks;
			break;
		}

		if (id != -1 && panel.owner != null) {
			panel.owner.onMenuItemSelected(id);
		}
	}
}

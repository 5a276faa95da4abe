/*
 * Popup that shows bookmark help and tips. It inflates a fixed help layout, sends clicks from its
 * close button, tips and action views to one shared listener, and stays registered for skin-change
 * broadcasts until dismissed. Each time it is shown, it reads the current favorites folder id from
 * per-account preferences, falls back to the root folder when that folder has no title, and sets
 * the folder name and the cloud-tip visibility before placing itself on screen.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.garralia.R;
import com.mx.garralia.bookmark.BookmarkDb;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxPopupPanel;

public final class BookmarkPanel extends MxPopupPanel implements ActionReceiver {

	/**
	 * Stored from the constructor; no method in this class reads it.
	 */
	MenuItemListener owner;
	
	@Override
	public final CommandItem newItem() {
		return null;
	}

	@Override
	public final View getItemView(int index) {
		return null;
	}

	private ViewGroup container2;
	
	public BookmarkPanel(ViewGroup parent, MenuItemListener owner) {
		super(parent, null, (int)parent.getResources().getDimension(R.dimen.bookmark_help_width), (int)parent.getResources().getDimension(R.dimen.bookmark_help_height));
		this.owner = owner;
		
		// Registered here and unregistered in dismiss, so the receiver stays registered from
		// construction until dismissal.
		ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);
		
		// Uses the context field that the superclass constructor set up in the super call above.
		View view = View.inflate(context, R.layout.bookmark_help_layout, null);
		this.folderNameView = (TextView) view.findViewById(R.id.folder_name_text);
		this.container2 = (ViewGroup) view.findViewById(R.id.bookmark_tips3);
		
		// All six views share clickListener. Field initializers run before the constructor body,
		// so that listener already exists here.
		view.findViewById(R.id.btn_fav_tip2_close).setOnClickListener(clickListener);
		view.findViewById(R.id.bookmark_tips1).setOnClickListener(clickListener);
		view.findViewById(R.id.bookmark_tips2).setOnClickListener(clickListener);
		view.findViewById(R.id.bookmark_help_action2).setOnClickListener(clickListener);
		view.findViewById(R.id.bookmark_help_action1).setOnClickListener(clickListener);
		view.findViewById(R.id.bookmark_tips3).setOnClickListener(clickListener);
		this.setContentView(view);
	}
	
	
	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		
	}

	@Override
	public final void populate() {
		
	}

	
	@Override
	public final void dismiss() {
		super.dismiss();
		ActionBroadcastManager.getInstance().unregisterListener(this);
	}

	@Override
	public final void prepare() {
		
	}
	
	@Override
	public final void showWithGravity(int gravity, int xOffset, int yOffset) {
		final SharedPreferences prefs = getFavoritesPrefs(context);
		// 0 is the default when nothing is stored, and it is shown as the root favorites folder
		// below.
		long floderId = prefs.getLong("default_favorites_bookmark_current_floder_id", 0);
        
		final String str = BookmarkDb.getTitle(floderId);
		// A stored id whose title lookup comes back empty is reset to 0 and written synchronously
		// with commit, so later shows start from the root folder.
		if (TextUtils.isEmpty(str)) {
			floderId = 0;
			prefs.edit().putLong("default_favorites_bookmark_current_floder_id", floderId).commit();
		}
			
		// For example, id 0 shows the fav string, while id 7 with the title "Work" shows "Work".
		String title = (0 == floderId)
				? context.getString(R.string.fav)
				: BookmarkDb.getTitle(floderId);
		this.folderNameView.setText(title);
		
		// The tip stays visible until the preference is set to false; INVISIBLE still keeps its
		// space in the layout.
		boolean enabled = BrowserPreferences.getInstance().getBoolean("fav_send_to_cloud_tips_new", true);
		this.container2.findViewById(R.id.bookmark_tips4).setVisibility(enabled
				? View.VISIBLE
				: View.INVISIBLE);
		this.showAtLocation(gravity, xOffset, yOffset);
	}
	
	/**
	 * Guests use the app's default preferences, and signed-in users use cloud preferences keyed by
	 * their user id, so each account keeps its own current folder.
	 */
	public static SharedPreferences getFavoritesPrefs(Context context) {
		return AccountManager.getInstance().isGuest()
				? PreferenceManager.getDefaultSharedPreferences(context)
				: CloudPreferences.getPreferences(context, AccountManager.getInstance().getUserId());
	}
	
	private View.OnClickListener clickListener = new BookmarkClickListener(this);
	private TextView folderNameView;
}

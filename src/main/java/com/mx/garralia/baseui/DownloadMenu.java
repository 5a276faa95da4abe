/*
 * Download popup menu built on MxMenuImpl: a header with account details, a two-column grid of
 * command items, a divider and a footer of action buttons. Clicks on the header, on footer buttons
 * and on grid items dismiss the menu and pass a command id to the MenuItemListener.
 * refreshAccountHeader fills the header from AccountManager and posts a DownloadCountUpdater to
 * AsyncQueue, whose total returns through countHandler to show or hide the footer count.
 * createContentView only builds the pieces; they are attached when rebuildLayout runs.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.BrowserFrameLayout;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxMenuImpl;
import com.mx.braretro.MxMenuItemImpl;

public class DownloadMenu extends MxMenuImpl implements View.OnClickListener, ActionReceiver {
	protected static final String TAG = null;
	protected TextView countView;
	protected View gridView;
	protected View headerView;
	protected View footerView;
	protected View dividerView;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the menu.
     */
    Handler countHandler = new DownloadCountHandler(this);
	/**
	 * Called from onClick without a null check, while MenuItemClickListener checks it first.
	 */
	MenuItemListener listener;

	public DownloadMenu(BrowserFrameLayout frame, MenuItemListener l, int style) {
		super(frame, style);
		this.listener = l;
		// The listener stays registered for the menu's lifetime; onReceiveAction is the method
		// that receives the skin-change action.
		ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);
	}

	/**
	 * Returns an empty vertical LinearLayout. The header, grid, divider and footer are only
	 * created here and are added to it by rebuildLayout.
	 */
	@Override
	protected final ViewGroup createContentView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		
		headerView = View.inflate(context, R.layout.download_menu_header, null);
		// Id 0 lets onClick recognise the header through its case 0 and map it to command 32812.
		headerView.setId(0);
		
		// NonScrollGridView measures with an unbounded height, so every row is shown and the grid
		// never scrolls on its own.
		GridView grid = new NonScrollGridView(this, context);
		int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.download_menu_maxheight);
		grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
		int thingy = R.drawable.download_grid_bg;
		grid.setBackgroundResource(thingy);
		// Colour 0 is fully transparent, so pressed grid cells show no selector highlight.
		grid.setSelector(new ColorDrawable(0));
		grid.setVerticalScrollBarEnabled(false);
		grid.setNumColumns(2);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setVerticalSpacing(0);
		grid.setHorizontalSpacing(0);
		grid.setAdapter(new MenuAdapter(this));
		grid.setOnItemClickListener(new MenuItemClickListener(this));
		gridView = grid;
		
		footerView = View.inflate(context, R.layout.download_menu_footer, null);
		countView = ((TextView) footerView.findViewById(R.id.download_count));
		dividerView = new View(context);
		// -1 is MATCH_PARENT: the divider spans the full width at the dimension's height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.download_menu_divider_height));
		dividerView.setLayoutParams(params);
		thingy = R.drawable.download_divider;
		dividerView.setBackgroundResource(thingy);

		footerView.findViewById(R.id.download_manage).setOnClickListener(this);
		footerView.findViewById(R.id.download_settings).setOnClickListener(this);

		
		AppConfig.getInstance();
		// Tablets wire the more-functions button and phones wire the already-extracted button.
		// Each lookup is null-checked because a layout may lack that view, and onClick maps each
		// one to its own command.
		if (AppConfig.getInstance().isTablet()) {
			// if tablet version
			View moreFuncButton = footerView.findViewById(R.id.download_more_func);
			if (moreFuncButton != null) {
				moreFuncButton.setOnClickListener(this);
			}
		} else {
			View scanButton = footerView.findViewById(R.id.already_extract);
			if (scanButton != null) {
				scanButton.setOnClickListener(this);
			}
		}
		footerView.findViewById(R.id.download_help).setOnClickListener(this);
		footerView.findViewById(R.id.download_message).setOnClickListener(this);
		headerView.setOnClickListener(this);
		
		return layout;
	}

	protected void rebuildLayout() {
		// Clearing first lets this run more than once. Adding a view that still has a parent
		// throws, so the same views cannot simply be appended again.
		this.contentView.removeAllViews();

		this.contentView.addView(headerView);
		this.contentView.addView(gridView);
		this.contentView.addView(dividerView);
		this.contentView.addView(footerView);

		// A zero height means no layout pass has happened yet. measure(0, 0) passes UNSPECIFIED
		// specs so the content still gets a measured size.
		if (this.contentView.getHeight() == 0)
			this.contentView.measure(0, 0);
	}

	@Override
	public void onClick(View view) {
		// The menu closes before the command is dispatched, whichever button was pressed.
		dismiss();

		// A view id with no matching case leaves -1, and -1 is still passed to the listener.
		int id = -1;
		switch (view.getId()) {
		case R.id.download_manage:
			id = 32772;
			break;

		case R.id.download_settings:
			id = 32810;
			break;

		case R.id.download_help:
			id = 32774;
			break;

		case R.id.download_message:
			id = 32777;
			break;

		case R.id.download_more_func:// for tablet version
			id = 32864;
			break;
			
		case R.id.already_extract:
			id = 32844;
			break;
			
		case 0:
			id = 32812;
			break;
			
		}

		listener.onMenuItemSelected(id);
	}
	
	/**
	 * For a guest, shows the default avatar and a not-logged-in name and hides the hint. Otherwise
	 * it shows the account's avatar file, name and login hint. In both cases it then queues a
	 * background recount of new downloads.
	 */
	protected final void refreshAccountHeader(){
		// if the user is normal user, then we need to fetch the avatar
		// otherwise, show the login account text
		ImageView avatarView = (ImageView) headerView.findViewById(R.id.avatar);
		TextView nameView = (TextView) headerView.findViewById(R.id.username);
		TextView loginHintView = (TextView) headerView.findViewById(R.id.hint);
		AccountManager.getInstance();
		if (AccountManager.isGuest()) {
			avatarView.setImageResource(R.drawable.user_avatar);
			nameView.setText(context.getResources().getString(R.string.user_not_login));
			loginHintView.setVisibility(View.GONE);
		} else {
			AccountManager.getInstance();
			String avatarPath = AccountManager.getAccount().getAvatarPath();
			if (!TextUtils.isEmpty(avatarPath)) {
				// decodeFile yields null for an unreadable file; the avatar view then keeps
				// whatever image it already had.
				Bitmap avatarBm = BitmapFactory.decodeFile(avatarPath);
				if (avatarBm != null) {
					avatarView.setImageBitmap(avatarBm);
				}
			}

			AccountManager.getInstance();
			nameView.setText(AccountManager.getAccount().name);
			loginHintView.setVisibility(View.VISIBLE);
			loginHintView.setText(context.getResources().getString(R.string.download_login_hint));
		}
		AsyncQueue.getInstance();
		// The count is computed off this thread and returns through countHandler, which sets the
		// badge visibility.
		AsyncQueue.post(new DownloadCountUpdater(this)); 
	}

	@Override
	public void onReceiveAction(Context arg0, Intent arg1) {
		if(arg1.getAction().equals("com.mx.action.skin.changed")) {
		}
	}

	@Override
	public final CommandItem createItem() {
		// Each grid cell is an MxMenuItemImpl inflated from download_menu_item, with the icon and
		// text child ids given here.
		return new MxMenuItemImpl(context, R.layout.download_menu_item, R.id.icon, R.id.text);
	}

}

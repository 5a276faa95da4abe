/*
 * Base tab view for content driven by a subclass through doLoadUrl. It holds the tab's URL, app id
 * and load progress, and gives WebTab defaults: no favicon, no zoom, no text selection, no reload.
 * Subclasses report loading through notifyLoadStart, notifyUpdateProgress and notifyLoadFinish.
 * Each one sets mLoadingProgress and forwards to the TabListener, and the start and finish calls
 * also refresh the back and forward buttons when the tab is active. Those buttons sit in the
 * bottom toolbar and, on "tablet10" devices, in the top panel. URL and app id survive through
 * saveState and restore.
 */
package com.mx.garralia;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenuCallback;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxNormalPanel;
import com.mx.braretro.MxToolBar;
import com.mx.garralia.util.DebugLog;

import java.util.Hashtable;

abstract public class MxBrowserClientView extends MxClientView implements
		WebTab, MxContextMenuCallback {
	private static final String LOGTAG = "MxBrowserClientView";

	/**
	 * Single-bit values that can be ORed together into the constructor's flags argument, which is
	 * stored in the inherited mFlags.
	 */
	public static final int FLAG_SUPPORT_REFERSH = 0x10;

	public static final int FLAG_SUPPORT_AS_BOOKMARK = 0x8;

	public static final int FLAG_SUPPORT_COPY = 0x4;

	public static final int FLAG_SUPPORT_GATE = 0x2;
	protected boolean mSingleInstance = false;

	static boolean mToolbarInit = false;
	boolean mOffline = false;
	public String mUrl = null;
	public int mLoadingProgress = 0;
	TabListener mListener = null;
	/**
	 * Saved and restored under the key "mAppId".
	 */
	String mAppId = null;

	public TabListener getClientViewListener() {
		return mListener;
	}

	/**
	 * Passes flags 0, so none of the FLAG_SUPPORT bits is set.
	 */
	public MxBrowserClientView(MxActivity<?> activity, TabListener listener) {
		this(activity, listener, 0);
	}

	public MxBrowserClientView(MxActivity<?> activity, TabListener listener,
			int flags) {
		super(activity);
		mListener = listener;
		String msg = "### init MxBrowserClientView " + mToolbarInit;
		DebugLog.verbose();
		mFlags = flags;
	}

	private static final int UPDATE_STATUS = 0x1;
	/**
	 * Holds this view; afterActive sends it UPDATE_STATUS with a 100 ms delay.
	 */
	private Handler mHandler = new ToolbarStatusHandler(this);
	private boolean mCanPerformGesture = true;// disable or enable the gesture

	/**
	 * Everything after the first '?' goes to parseQuery; with no '?', an empty string is parsed
	 * instead. For "a?x=1&y=2", "x=1&y=2" is parsed. url must not be null.
	 */
	public Hashtable<String, String> getQueryData(String url) {
		Hashtable<String, String> map = new Hashtable<String, String>();
		int index = url.indexOf('?');
		if (index >= 0) {
			FileDownloader.parseQuery(url.substring(index + 1), map);
		} else {
			FileDownloader.parseQuery("", map);
		}
		return map;
	}

	public void setAppId(String pkgname) {
		mAppId = pkgname;
	}
	
	@Override
	public String getAppId(){
	    return mAppId;
	}

	/**
	 * Picks the action: OPEN_IN_NEW for a new tab, otherwise OPEN_CURRENT. isForeGround false then
	 * replaces either choice with OPEN_BG_IN_NEW, so (url, false, false) still opens a background
	 * new tab. The intent explicitly targets MxBrowserActivity and carries the local app id.
	 */
	public void openNewUrl(String url, boolean isNewTab, boolean isForeGround) {
		Intent openIntent = null;
		if (isNewTab) {
			openIntent = new Intent("com.mx.garralia.OPEN_IN_NEW");
		} else {
			openIntent = new Intent("com.mx.garralia.OPEN_CURRENT");
		}
		if (!isForeGround) {
			openIntent = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
		}
		openIntent.setData(Uri.parse(url));
		openIntent.putExtra("appid", "com.mx.garralia.local");
		openIntent.setClassName(getActivity(), MxBrowserActivity.class.getName());
		getActivity().startActivity(openIntent);

	}

	public void openNewUrl(String url, boolean isNewTab) {
		openNewUrl(url, isNewTab, true);
	}

	public void openNewUrl(String url) {
		openNewUrl(url, false);
	}

	@Override
	public Bitmap getFavicon() {
		return null;
	}

	@Override
	public boolean isInReadMode() {
		return false;
	}

	@Override
	public String getTitle() {
		Resources res = getActivity().getResources();
		String title = res.getString(R.string.new_window_title);
		return title;
	}

	/**
	 * mUrl is recorded before doLoadUrl, so getUrl and saveState report the requested URL while
	 * the subclass is still loading.
	 */
	public void loadUrl(String url) { 
		mUrl = url; 
		doLoadUrl(url);
	}
	
	abstract protected void doLoadUrl(String url);

	/**
	 * Reports the tab's current URL to the listener as loaded; nothing is cancelled in this class.
	 */
	@Override
	public void stopLoading() {
		getClientViewListener().onTabUrlLoaded(this, getUrl(), isActive());
	}

	/**
	 * Never returns null: "" before any URL is set or after a restore without one.
	 */
	@Override
	public String getUrl() {
		if (mUrl == null)
			return "";
		return mUrl;
	}

	@Override
	public void reload() {
	}

	@Override
	public String toString() {
		return super.toString() + "@" + mUrl;
	}

	public boolean supportZoom() {
		return false;
	}

	@Override
	public boolean isSelectTextMode() {

		return false;
	}

	@Override
	public void cancelSelectTextMode() {

	}

	@Override
	public void selectText() {

	}

	@Override
	public void zoomIn() {

	}

	@Override
	public void zoomOut() {

	}

	/**
	 * The listener's second argument is true when this tab is not the active one.
	 */
	public void notifyUpdateProgress(int urc) {
		mLoadingProgress = urc;
		getClientViewListener().onProgress(urc, !isActive());
	}

	/**
	 * Progress restarts at 0. The favicon comes from getFavicon, which is null unless a subclass
	 * overrides it.
	 */
	public void notifyLoadStart() {
		mLoadingProgress = 0;
		getClientViewListener().onFavIcon(getUrl(), getFavicon(), !isActive());

		if (isActive()) {
			updateToolbarStatus();
		}
	}

	/**
	 * Progress is forced to 100. The listener is notified first, then the onLoadFinish hook runs,
	 * then the toolbar is refreshed if the tab is active.
	 */
	public void notifyLoadFinish() {
		mLoadingProgress = 100;
		getClientViewListener().onTabUrlLoaded(this, getUrl(), !isActive());

		onLoadFinish();
		if (isActive()) {
			DebugLog.verbose();
			updateToolbarStatus();
		}
	}

	protected void onLoadFinish() {
	}

	@Override
	public void onScreenSizeChange() {
		updateToolbarStatus();
	}

	protected void updateToolbarStatus() {
		updateBottomToolbarStatus();
		updateTopPanelToolbarStatus();
	}

	/**
	 * Only acts on the "tablet10" device type, and only when the activity and its top content view
	 * exist. Each button is set to state 1 when that navigation is possible and 0 when it is not.
	 */
	protected void updateTopPanelToolbarStatus() {
		if ((AppConfig.deviceType.equalsIgnoreCase("tablet10"))
				&& getActivity() != null
				&& getActivity().getTopContentView() != null) {
			View topView = getActivity().getTopContentView();
			ViewGroup topOpView = (ViewGroup) topView
					.findViewById(R.id.top_operate_layout);
			if (topOpView != null) {
				MxNormalPanel normalPanel = (MxNormalPanel) topOpView
						.findViewById(R.id.top_normal_panel);
				ImageButton backButton = (ImageButton) normalPanel
						.findViewById(R.drawable.icon_main_bottombar_back_normal);
				ImageButton forwardButton = (ImageButton) normalPanel
						.findViewById(R.drawable.icon_main_bottombar_forward_normal);
				if (canGoBack()) {
					MxNormalPanel.setButtonState(backButton, 1);
				} else {
					MxNormalPanel.setButtonState(backButton, 0);
				}

				if (canForward()) {
					MxNormalPanel.setButtonState(forwardButton, 1);
				} else {
					MxNormalPanel.setButtonState(forwardButton, 0);
				}
			}
		}
	}

	/**
	 * Does nothing when the main frame has no bottom toolbar. Slot 0 is back and slot 1 is
	 * forward; each gets visibility code 3 when navigation is possible, else 2. When forward is
	 * not possible, slot 1 is also replaced with command 32785 and the forward icon.
	 */
	protected void updateBottomToolbarStatus() {
		ViewGroup root = getActivity().getMainFrame();
		MxToolBar toolbar = (MxToolBar) root.findViewById(R.id.bottom_toolbar);
		if (toolbar != null) {
			String msg = "### call updateBottomToolbarStatus" +
						" toolbar.itemHasChange() :" + toolbar.isRefreshNeeded() +
						"toolbar.getChildCount() :" + toolbar.getChildCount();
			DebugLog.verbose();
			if (canGoBack()) {
				toolbar.setButtonVisibility(0, 3);
			} else {
				toolbar.setButtonVisibility(0, 2);
			}
			if (canForward()) {
				toolbar.setButtonVisibility(1, 3);
			} else {
				toolbar.setButtonVisibility(1, 2);
				toolbar.replaceButton(1, 32785,
						R.drawable.icon_main_bottombar_forward_normal,
						getActivity());

			}
		}
	}

	@Override
	public boolean onCreateMxContextMenu(MxListPopup menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		return false;
	}

	/**
	 * Forwards the item's command id to the activity's handleCommand, with no argument object.
	 */
	@Override
	public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo) {
		item.getCommandId();
		getActivity().handleCommand(item.getCommandId(), null);

	}

	/**
	 * Refreshes the toolbar button status shortly after the view becomes active.
	 */
	@Override
	public void afterActive() {
		super.afterActive();
		mHandler.sendEmptyMessageDelayed(UPDATE_STATUS, 100);
	}

	@Override
	public void setoffline(boolean offline) {
		mOffline = offline;
	}

	public boolean offline() {
		return false;
	}

	public int getMxScrollX() {
		return getScrollX();
	}

	public int getMxScrollY() {
		return getScrollY();
	}
	
	@Override
	public int getLoadingProgress(){
		return mLoadingProgress;
	}

	@Override
	public void onPause() {
	}

	/**
	 * Resuming refreshes both toolbars, because navigation state may have changed while paused.
	 */
	@Override
	public void onResume() {
		updateToolbarStatus();
	}

	@Override
	public boolean shouldHandleUrl(CharSequence url) {
		return false;
	}

	@Override
	public void onActive() {
		super.onActive();
		DebugLog.verbose();
	}

	/**
	 * This class's keys are written before the superclass adds its own.
	 */
	@Override
	public void saveState(Bundle state) {
		state.putString("url", mUrl);
		state.putString("mAppId", mAppId);
		super.saveState(state);
	}

	/**
	 * A Bundle without these keys yields null for both, and getUrl then returns "". Always reports
	 * success.
	 */
	@Override
	public boolean restore(Bundle state) {
		mUrl = state.getString("url");
		mAppId = state.getString("mAppId");
		return true;
	}
	
	/**
	 * Defaults to true; the flag is only stored and read here.
	 */
	public void setCanPerformGesture(boolean canPerform){
		mCanPerformGesture = canPerform;
	}
	public boolean canPerformGesture(){
		return mCanPerformGesture;
	}

}

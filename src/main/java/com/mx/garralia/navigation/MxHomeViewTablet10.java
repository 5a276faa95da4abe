/*
 * Drives the tablet home from a live cursor on the quick dial table; quickDialCursor is always the
 * cursor inside cursorAdapter. The static helpers (getItemSource, getItemUrl, isItemRemovable,
 * removeItem) read a row by moving that shared cursor to an adapter position, so a caller must
 * read what it needs before anything else moves it. Changes arrive as handler messages: 101 for a
 * data change and 103 for a database switch. loadItems makes a new cursor and adapter, which
 * resetLayout then installs, while refreshData only swaps the adapter's cursor. Moves and deletes
 * write the table through QuickDialDao and then call notifyQuickDialChanged.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.garralia.AppSettings;
import com.mx.garralia.BrowserDatabaseHelper;
import com.mx.garralia.DbColumns;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.addons.AddonBase;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tablet home page (mx://home, mx://blank; ClientViewManager picks it instead of
 * MxBrowserHomeView): a grid of quick dial tiles read straight from the mxquickdial table,
 * followed by an "add" tile. A tap opens the tile (TabletItemClickListener); a long press shows a
 * menu to edit, open or delete it (TabletPopupMenu) and lets the tile be dragged to another place
 * (DragGridViewTablet10). The rows are read again whenever the quick dials change: the
 * "com.mx.garralia.user.quickdial.updated" broadcast, QuickDialManager's sync and icon downloads
 * (updateQuickDial), and a switch of the account's database.
 */
public class MxHomeViewTablet10 extends MxBrowserClientView implements QuickDialUpdateListener,
		ActionReceiver {
	/**
	 * onReceiveAction treats any action other than ACTION_DATABASE_CHANGED as a data update.
	 */
	static final String ACTION_QUICKDIAL_UPDATED = "com.mx.garralia.user.quickdial.updated";
	static final String ACTION_DATABASE_CHANGED = "com.mx.garralia.user.database.changed";

	/**
	 * Decoded tile icons by row id, shared by every tablet home. Cleared when the account's
	 * database changes, as row ids then name other rows.
	 */
	static HashMap<Integer, Bitmap> iconCache = new HashMap<Integer, Bitmap>();

	/** The rows shown; always the cursor of cursorAdapter. */
	Cursor quickDialCursor;
	QuickDialAdapter cursorAdapter;
	final DragGridViewTablet10 gridView;
	final TabletMessageHandler handler;
	final TabletIconLoader iconLoader;
	final QuickDialChangeListener changeListener;
	/**
	 * reload calls its onLoadStart and onLoadEnd one right after the other.
	 */
	private final TabletDragListener loadListener;

	public MxHomeViewTablet10(MxActivity<?> activity, TabListener listener) {
		super(activity, listener);
		setBackgroundColor(0xFFF2F4F7);
		handler = new TabletMessageHandler(this);
		iconLoader = new TabletIconLoader(handler);
		changeListener = new QuickDialChangeListener();
		loadListener = new TabletDragListener(this);

		int tileWidth = getResources().getDimensionPixelSize(R.dimen.quickdial_item_width);
		gridView = new DragGridViewTablet10(activity);
		gridView.setNumColumns(GridView.AUTO_FIT);
		// Each column is one tile plus the dp(6) padding each QuickDialItemView puts on both
		// sides, so auto-fit counts whole tiles.
		gridView.setColumnWidth(tileWidth + 2 * dp(6));
		// Spare width goes into the gaps, so the tiles keep their size.
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		gridView.setHorizontalSpacing(dp(16));
		gridView.setVerticalSpacing(dp(16));
		gridView.setPadding(dp(24), dp(24), dp(24), dp(24));
		gridView.setClipToPadding(false);
		gridView.setGravity(Gravity.CENTER);
		// The tiles draw their own pressed state (quickdial_item_bkg).
		gridView.setSelector(new ColorDrawable(0));
		gridView.marker = new TabletDragCallback(this);
		gridView.dragCallback = new ReorderCallback();
		gridView.setPopupProvider(new TabletPopupMenu(this));
		gridView.setOnItemClickListener(new TabletItemClickListener(this));
		addView(gridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The adapter must exist before setAdapter; on later database switches, resetLayout
		// installs the one loadItems makes.
		loadItems();
		gridView.setAdapter(cursorAdapter);

		// Both actions arrive at onReceiveAction; destory unregisters them.
		ActionBroadcastManager.getInstance().registerListener(ACTION_QUICKDIAL_UPDATED, this);
		ActionBroadcastManager.getInstance().registerListener(ACTION_DATABASE_CHANGED, this);
		// Registers with QuickDialManager, which syncs the default quick dials and fetches missing
		// icons, then reads the rows again.
		handler.sendEmptyMessage(102);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel. For example, at density 2.625, dp(6) is 15.75 + 0.5 =
		// 16.25, which gives 16.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The quick dials of the current quick dial language (the one the resource sync writes) and
	 * those with none, such as the ones the user added, in position order. A database that cannot
	 * be read gives an empty cursor, so the page still shows the "add" tile.
	 */
	private Cursor queryQuickDials() {
		try {
			return QuickDialDao.queryByLanguage(AppSettings.getValue("quickdial"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			return new MatrixCursor(DbColumns.quickDialColumns);
		}
	}

	/**
	 * Reads the rows again from a new cursor in a new adapter, for a database that may have
	 * changed (message 103); resetLayout then puts the adapter in the grid.
	 */
	final void loadItems() {
		QuickDialAdapter oldAdapter = cursorAdapter;
		quickDialCursor = queryQuickDials();
		cursorAdapter = new QuickDialAdapter(this, getContext(), quickDialCursor);
		if (oldAdapter != null) {
			// Closes the old cursor.
			oldAdapter.changeCursor(null);
		}
	}

	/**
	 * Shows the adapter loadItems made from the top, with no drag or menu left open and no icons
	 * of the old rows.
	 */
	final void resetLayout() {
		// The drag and the menu are ended first, as both refer to positions in the rows being
		// replaced.
		gridView.stopDrag();
		gridView.dismissPopup();
		iconCache.clear();
		iconLoader.reset();
		gridView.setAdapter(cursorAdapter);
	}

	/**
	 * Reads the rows again into the adapter. Skipped while a tile is dragged, as the cells would
	 * move under the finger; the end of the drag reads them (TabletDragCallback).
	 */
	final void refreshData() {
		// cursorAdapter is null only before the first loadItems.
		if (gridView.isDragging() || cursorAdapter == null) {
			return;
		}
		Cursor cursor = queryQuickDials();
		quickDialCursor = cursor;
		// quickDialCursor is set before changeCursor closes the previous cursor, so the helpers
		// never read a closed one.
		cursorAdapter.changeCursor(cursor);
	}

	/**
	 * Reads the rows again and lets the icons that could not be had be asked for once more.
	 */
	public void refresh() {
		iconLoader.reset();
		refreshData();
	}

	/**
	 * Called by QuickDialManager's sync and icon downloads, off the main thread.
	 */
	@Override
	public void updateQuickDial() {
		handler.sendEmptyMessage(101);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (ACTION_DATABASE_CHANGED.equals(intent.getAction())) {
			// A database switch needs a new adapter and cleared icons (103); anything else only
			// reads the rows again (101).
			handler.sendEmptyMessage(103);
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	/**
	 * The row at an adapter position, or null for the "add" tile and beyond.
	 */
	private Cursor moveToRow(int position) {
		Cursor cursor = quickDialCursor;
		// moveToPosition returns false past the last row. So with 5 rows, position 5, the "add"
		// tile, gives null, as does a closed cursor.
		if (cursor == null || cursor.isClosed() || position < 0 || !cursor.moveToPosition(position)) {
			return null;
		}
		return cursor;
	}

	/** The source of the item at the position (2 user, 6 add-on, ...), or -1. */
	static int getItemSource(MxHomeViewTablet10 view, int position) {
		Cursor cursor = view.moveToRow(position);
		return cursor == null ? -1 : cursor.getInt(cursor.getColumnIndexOrThrow("source"));
	}

	static String getItemUrl(MxHomeViewTablet10 view, int position) {
		Cursor cursor = view.moveToRow(position);
		return cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow("url"));
	}

	static boolean isItemRemovable(MxHomeViewTablet10 view, int position) {
		Cursor cursor = view.moveToRow(position);
		// Any stored value above 0 allows removal; the "add" tile is never removable.
		return cursor != null && cursor.getInt(cursor.getColumnIndexOrThrow("deletable")) > 0;
	}

	/**
	 * Deletes the item at the position. The user's own items and add-ons go from the table; an
	 * item of the quick dial resource is only marked deleted, since the next sync of the resource
	 * would put back a row it no longer finds.
	 */
	static void removeItem(MxHomeViewTablet10 view, int position) {
		Cursor cursor = view.moveToRow(position);
		if (cursor == null) {
			return;
		}
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int source = cursor.getInt(cursor.getColumnIndexOrThrow("source"));
		String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		if (source == 6) {
			removeWidgetView(url);
		}
		QuickDialDao.deleteById(id, source == 2 || source == 6);
		// Cache keys are the rows' _id values, so this drops exactly the deleted row's icon.
		iconCache.remove(id);
		view.gridView.dismissPopup();
		// During a drag, refreshData returns at once, and the deleted row stays on screen until
		// the drag's end reads the rows again.
		view.refreshData();
		// The other home views read their rows again.
		QuickDialDao.notifyQuickDialChanged();
	}

	/**
	 * Forgets the decoded icons of the add-on tiles for this url (an add-on's package name), so a
	 * tile made again for the add-on shows the icon its row holds. The tablet home draws an add-on
	 * tile from that icon and hosts no view of the add-on itself.
	 */
	static void removeWidgetView(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Cursor cursor = BrowserDatabaseHelper.getInstance().getCurrentDatabase().query(
					"mxquickdial", new String[] { "_id" }, "url=?", new String[] { url }, null,
					null, null);
			while (cursor.moveToNext()) {
				// Column 0 is _id, the only column asked for. Every row with this url loses its
				// cached icon, not only the one being deleted.
				iconCache.remove(cursor.getInt(0));
			}
			cursor.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an add-on tile (source 6, whose url is the add-on's package name) in the add-on's own
	 * view. An add-on that is no longer installed opens nothing.
	 */
	static void openApp(MxHomeViewTablet10 view, String url) {
		AddonBase addon = AddonUtils.findMainViewAddon(url);
		if (addon != null) {
			addon.launch(view.getActivity(), null);
		} else {
			String message = "no add-on for quick dial " + url;
			DebugLog.warn();
		}
	}

	/**
	 * Moves the item at adapter position from to position to and stores the new order: the shown
	 * items get positions 0, 1, 2, ... in their new order.
	 */
	final void moveItem(int from, int to) {
		Cursor cursor = quickDialCursor;
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		int count = cursor.getCount();
		// Both ends must be real rows, so the "add" tile at position count can be neither source
		// nor target. A drop onto the same cell does nothing.
		if (from < 0 || from >= count || to < 0 || to >= count || from == to) {
			return;
		}
		int idColumn = cursor.getColumnIndexOrThrow("_id");
		ArrayList<QuickDialItemData> items = new ArrayList<QuickDialItemData>();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			QuickDialItemData item = new QuickDialItemData();
			// Only resId and position are set on these items.
			item.resId = cursor.getInt(idColumn);
			items.add(item);
		}
		// For example, ids A, B, C, D moved from 0 to 2: removing A leaves B, C, D, and inserting
		// at 2 gives B, C, A, D, stored as positions 0 to 3.
		items.add(to, items.remove(from));
		for (int i = 0; i < items.size(); i++) {
			items.get(i).position = i;
		}
		QuickDialDao.updateItemPositions(items);
		QuickDialManager.markModified();
		QuickDialDao.notifyQuickDialChanged();
	}

	@Override
	protected void doLoadUrl(String url) {
		// Message 1 reads the rows and reports the page loaded, if the page is shown.
		handler.obtainMessage(1, 100, 0).sendToTarget();
	}

	@Override
	public void reload() {
		// Nothing is fetched here; the listener only gets a start and an end at once.
		loadListener.onLoadStart();
		loadListener.onLoadEnd();
	}

	/**
	 * The home's own addresses load here, without a new view.
	 */
	@Override
	public boolean shouldHandleUrl(CharSequence url) {
		String address = url.toString();
		return "mx://home".equals(address) || "mx://blank".equals(address);
	}

	@Override
	public String getUrl() {
		return TextUtils.isEmpty(mUrl) ? "mx://home" : mUrl;
	}

	@Override
	public void onActive() {
		super.onActive();
		// Posted to the view's queue, so it runs after onActive has returned.
		post(new TabletRefreshTask(this));
	}

	@Override
	public void onDeActive() {
		// Ends any drag and closes the menu so neither stays open in a hidden tab.
		gridView.stopDrag();
		gridView.dismissPopup();
		super.onDeActive();
	}

	/**
	 * Back from the quick dial editor, or from another app.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public void destory() {
		super.destory();
		ActionBroadcastManager.getInstance().unregisterListener(this);
		// Drops queued messages, so no 101 or 103 runs against the destroyed view.
		handler.removeCallbacksAndMessages(null);
		gridView.stopDrag();
		gridView.dismissPopup();
		HashMap<String, QuickDialUpdateListener> updaters = QuickDialManager.getInstance().updaters;
		// The registration is removed only if it is still this instance; a newer tablet home
		// registered under the same class name is left in place.
		if (updaters.get(getClass().getName()) == this) {
			updaters.remove(getClass().getName());
		}
		if (cursorAdapter != null) {
			// Closes the last cursor this view held.
			cursorAdapter.changeCursor(null);
		}
	}

	/**
	 * One tile: the icon in a frame of the tile's size, the title below it. QuickDialAdapter fills
	 * it from a row, and sizes the icon: the tile's size, or the smaller special size for an
	 * add-on's icon, which then sits in the middle of the frame.
	 */
	public final class QuickDialItemView extends LinearLayout {
		final ImageView iconView;
		final TextView titleView;
		/** The row's _id; -1 for the "add" tile. */
		int id;
		String url;
		int position;
		int source;
		/** "fullh" or "fullv" for a page opened full screen, otherwise as stored. */
		String screen;
		boolean deletable;

		public QuickDialItemView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			// This padding is the extra 2 * dp(6) that the constructor adds to the column width.
			int padding = dp(6);
			setPadding(padding, padding, padding, padding);
			int width = getResources().getDimensionPixelSize(R.dimen.quickdial_item_width);
			int height = getResources().getDimensionPixelSize(R.dimen.quickdial_item_height);

			FrameLayout iconFrame = new FrameLayout(context);
			iconView = new ImageView(context);
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The icon starts at the full tile size, centred in its frame; the adapter may shrink
			// it for an add-on.
			iconFrame.addView(iconView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
			addView(iconFrame, new LinearLayout.LayoutParams(width, height));

			titleView = new TextView(context);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			titleView.setTextColor(0xFF333333);
			titleView.setPadding(0, dp(4), 0, 0);
			addView(titleView, new LinearLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * changeListener: told by the popup menu's entries once they have done their work. The menu
	 * closes and the rows are read again.
	 */
	final class QuickDialChangeListener {
		final void notifyChanged() {
			gridView.dismissPopup();
			refreshData();
		}
	}

	/**
	 * The grid's drag callback: a tile dropped on another cell moves there.
	 */
	final class ReorderCallback implements DragCallback {
		/**
		 * Only onItemMoved acts; the read after a drag comes from TabletDragCallback.
		 */
		@Override
		public final void onItemSelected(int position) {
		}

		@Override
		public final void onItemMoved(int from, int to) {
			// moveItem checks the bounds itself, so any pair the grid reports can be passed on.
			moveItem(from, to);
		}

		@Override
		public final void onDragEnded() {
		}
	}
}

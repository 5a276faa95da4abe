/*
 * Keeps the phone grid's items in step with the quick dial table through its handler. The
 * constructor sends message 103, and every change from QuickDialManager or the broadcast sends
 * 101. refreshLayout reads the rows on the background queue through DataLoadRunnable. While a cell
 * is dragged, the read waits, and onItemsChanged runs it once the new positions have been queued
 * for saving. Icons are decoded once per key into a static cache shared by every grid, and entries
 * leave it when a quick dial is deleted.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.AsyncQueue;
import com.mx.garralia.AppSettings;
import com.mx.garralia.addons.AddonBase;
import com.mx.garralia.addons.AddonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The quick dial grid of the home page: one cell per quick dial of table mxquickdial in the order
 * of their positions, and the "add" cell last. A long press drags a cell (HomeDragListener) and
 * shows the delete marks; a tap ends that edit mode. The items are read again when the quick
 * dial data changes (QuickDialManager's sync, "com.mx.garralia.user.quickdial.updated").
 */
public class MxHomeView extends DragGridView implements QuickDialUpdateListener, ActionReceiver {
	private static final int COLUMNS = 3;

	/** Decoded icons by icon URL, so redrawing a cell does not decode its bytes again. */
	private static final HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

	/**
	 * loadItems replaces the whole list rather than editing it.
	 */
	ArrayList<QuickDialItemData> items = new ArrayList<QuickDialItemData>();
	final HomeAdapter adapter;
	final HomeHandler handler;
	int cellHeight;
	/**
	 * Read through isEditMode; each change redraws every cell through notifyDataSetChanged.
	 */
	private boolean editMode;
	/**
	 * Set when a reload is asked for during a drag. onItemsChanged clears it and reads once, so
	 * several updates during one drag become a single read.
	 */
	private boolean reloadAfterDrag;

	public MxHomeView(Context context) {
		super(context);
		adapter = new HomeAdapter(this);
		handler = new HomeHandler(this);
		dragCallback = new HomeDragListener(this);
		setNumColumns(COLUMNS);
		setOnItemClickListener(new HomeItemClickListener(this));
		ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.user.quickdial.updated", this);
		handler.sendEmptyMessage(103);
	}

	@Override
	public void updateQuickDial() {
		// The sync may call this off the main thread; the handler moves the work to the thread
		// that built the view.
		handler.sendEmptyMessage(101);
	}

	/**
	 * The home's own moves and deletes send type "carousel" (CarouselManager.refresh); its items
	 * already hold those, so only other changes are read again.
	 */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (!"carousel".equals(intent.getStringExtra("type"))) {
			handler.sendEmptyMessage(101);
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Shows the delete marks; the drag of a cell starts it (MxBrowserHomeView.onDragBegin). */
	void enterEditMode() {
		editMode = true;
		adapter.notifyDataSetChanged();
	}

	public void exitEditMode() {
		editMode = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean isVisibleToUser() {
		return isShown();
	}

	/** Reads the items from the table at once. */
	void loadItems() {
		ArrayList<QuickDialItemData> loaded = loadLocalData();
		// A null result gives an empty list, so the grid still shows only the "add" cell.
		items = loaded != null ? filterValidItems(loaded) : new ArrayList<QuickDialItemData>();
	}

	/**
	 * Reads the items again in the background; message 105 shows them. During a drag the read
	 * waits for the drag's end, so the moved items are saved first.
	 */
	void refreshLayout() {
		if (dragEnabled) {
			reloadAfterDrag = true;
			return;
		}
		AsyncQueue.post(new DataLoadRunnable(this));
	}

	/** Square cells, a third of the width each. */
	void resetLayout() {
		// The height comes from the screen width, not the view's width. For example, a
		// 1080-pixel-wide screen gives 360-pixel cells. Setting the adapter again rebuilds the
		// cells at that height.
		cellHeight = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		setAdapter(adapter);
	}

	/** The positions of the items as they now stand are saved in the background. */
	void onItemsChanged() {
		// The snapshot of positions is queued before any deferred read is queued.
		AsyncQueue.post(new SnapshotRunnable(this));
		if (reloadAfterDrag) {
			reloadAfterDrag = false;
			refreshLayout();
		}
	}

	/** A source-6 quick dial holds an add-on's package name and opens its view. */
	void openApp(String url) {
		AddonBase addon = AddonUtils.findMainViewAddon(url);
		if (addon != null) {
			addon.launch(getContext(), null);
		}
	}

	/** A deleted quick dial's row is marked deleted, and its icons leave the cache. */
	void deleteIconCache(QuickDialItemData item) {
		QuickDialDao.deleteById(item.resId, false);
		iconCache.remove(item.iconUrl);
		if (item.carousel != null) {
			for (QuickDialCarouselItem carouselItem : item.carousel) {
				iconCache.remove(carouselItem.iconUrl);
			}
		}
	}

	/** The cell's view leaves the grid at once; the adapter draws the rest again. */
	@Override
	public void removeViewAt(int index) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The quick dials of the resource's language and the user's own, each with its carousel, in
	 * the order of their positions.
	 */
	ArrayList<QuickDialItemData> loadLocalData() {
		// Carousel rows are grouped by qd_id first, so each quick dial row picks up its list in
		// one lookup.
		SparseArray<ArrayList<QuickDialCarouselItem>> carousels = new SparseArray<ArrayList<QuickDialCarouselItem>>();
		Cursor cursor = QuickDialDao.queryCarousel();
		while (cursor.moveToNext()) {
			QuickDialCarouselItem item = new QuickDialCarouselItem();
			item.qdId = cursor.getInt(cursor.getColumnIndex("qd_id"));
			item.title = cursor.getString(cursor.getColumnIndex("carouse_title"));
			item.url = cursor.getString(cursor.getColumnIndex("carouse_url"));
			item.version = cursor.getInt(cursor.getColumnIndex("version"));
			item.screen = cursor.getString(cursor.getColumnIndex("carousel_screen"));
			item.position = cursor.getInt(cursor.getColumnIndex("carousel_pos"));
			item.iconUrl = cursor.getString(cursor.getColumnIndex("carousel_icon_url"));
			item.iconBytes = cursor.getBlob(cursor.getColumnIndex("carousel_icon"));
			// The first row for a qd_id creates its list; later rows append in the cursor's order.
			if (carousels.get(item.qdId) == null) {
				carousels.put(item.qdId, new ArrayList<QuickDialCarouselItem>());
			}
			carousels.get(item.qdId).add(item);
		}
		cursor.close();

		ArrayList<QuickDialItemData> result = new ArrayList<QuickDialItemData>();
		cursor = QuickDialDao.queryByLanguage(AppSettings.getValue("quickdial"));
		while (cursor.moveToNext()) {
			QuickDialItemData item = new QuickDialItemData();
			item.resId = cursor.getInt(cursor.getColumnIndex("_id"));
			item.id = cursor.getInt(cursor.getColumnIndex("quickdial_id"));
			item.title = cursor.getString(cursor.getColumnIndex("title"));
			item.url = cursor.getString(cursor.getColumnIndex("url"));
			item.source = cursor.getInt(cursor.getColumnIndex("source"));
			item.position = cursor.getInt(cursor.getColumnIndex("position"));
			item.deletable = cursor.getInt(cursor.getColumnIndex("deletable")) != 0;
			item.screen = cursor.getString(cursor.getColumnIndex("screen"));
			item.language = cursor.getString(cursor.getColumnIndex("language"));
			item.flag = cursor.getInt(cursor.getColumnIndex("flag"));
			item.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
			item.iconBytes = cursor.getBlob(cursor.getColumnIndex("icon"));
			// A quick dial with id -1 never gets a carousel. One with no carousel rows gets null,
			// not an empty list.
			item.carousel = item.id != -1 ? carousels.get(item.id) : null;
			result.add(item);
		}
		cursor.close();
		return result;
	}

	/**
	 * Items without a URL are left out, and the others are numbered by their place, which is the
	 * index of their cell.
	 */
	static ArrayList<QuickDialItemData> filterValidItems(ArrayList<QuickDialItemData> list) {
		ArrayList<QuickDialItemData> valid = new ArrayList<QuickDialItemData>();
		for (QuickDialItemData item : list) {
			if (!TextUtils.isEmpty(item.url)) {
				// This changes the positions of the items passed in. For example, urls "a", "",
				// "b" keep two items, numbered 0 and 1; the empty one takes no number.
				item.position = valid.size();
				valid.add(item);
			}
		}
		return valid;
	}

	/** The item's icon, or null when it has none yet. */
	static Drawable loadIcon(QuickDialCarouselItem item) {
		// Falling back to the page URL gives cells without an icon URL one cache entry per page.
		String key = TextUtils.isEmpty(item.iconUrl) ? item.url : item.iconUrl;
		Drawable icon = iconCache.get(key);
		if (icon == null) {
			icon = item.toDrawable();
			// A failed decode is not cached, so it is tried again on the next draw.
			if (icon != null) {
				iconCache.put(key, icon);
			}
		}
		return icon;
	}

	/** An add-on's quick dial leaves the table altogether, as removeOrphanedItems does. */
	static void removeWidgetView(String url) {
		QuickDialDao.deleteByUrl(url);
	}
}

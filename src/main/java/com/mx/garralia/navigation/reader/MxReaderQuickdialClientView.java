/*
 * Shows the reader's channels as a two-column drag grid whose content lives in static maps keyed
 * by section id, shared with the pool threads that load channels. sectionIds holds the tile order,
 * viewHolders what each tile shows, and sectionStates the load state of each channel. loadSection
 * fills a holder from the channel's row and sends message 1 to redraw. reloadData and
 * refreshSectionList rebuild the tiles through LoadItemsRunnable, and refreshSectionList then
 * starts every channel's load. ReaderManager's listener is pointed at this view on creation and
 * before each read, so its events reach the handler here.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewParent;

import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabListener;
import com.mx.garralia.navigation.DragGridView;
import com.mx.garralia.navigation.MxBrowserHomeView;
import com.mx.garralia.webutil.NetworkUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader's channel tiles (mx://reader, and the second page of the home pager): one flip tile
 * per subscribed channel in the order of their positions, with the picture and title of its head
 * news and its unread count, and the "add" tile last, which opens the channel list
 * (mx://subscribe). A long press drags a tile to another place (QuickdialDragCallback) and shows
 * the delete marks; a tap ends that edit mode. The channels' news load through ReaderManager, whose
 * events (QuickdialSectionListener) show a tile's loading mark and read its tile again once news
 * came; a tile whose head picture changed flips to it.
 */
public class MxReaderQuickdialClientView extends MxBrowserClientView {
	private static final int COLUMNS = 2;

	/**
	 * The section ids of the tiles, in their order; the pool's loads read it while the grid
	 * changes it.
	 */
	static final List<String> sectionIds = new CopyOnWriteArrayList<String>();

	/** The ids whose tiles the grid shows. */
	static final List<String> displayedSectionIds = Collections.unmodifiableList(sectionIds);

	/** What each tile shows, by section id. */
	static final Map<String, QuickdialViewHolder> viewHolders = new ConcurrentHashMap<String, QuickdialViewHolder>();

	/** The load state of each channel, by section id; the channel loads report it from the pool. */
	static final Map<String, SectionState> sectionStates = new ConcurrentHashMap<String, SectionState>();

	/**
	 * Channels that show a drawable of the app instead of their parent's icon: section id to
	 * drawable id (none at present).
	 */
	static final HashMap<String, Integer> specialIcons = new HashMap<String, Integer>();

	/** Decoded channel icons by section id, so redrawing a tile does not decode them again. */
	private static final HashMap<String, Bitmap> sectionIcons = new HashMap<String, Bitmap>();

	final QuickdialHandler handler;
	final QuickdialAdapter adapter;
	final DragGridView grid;
	/** Told when an automatic load brought news; none is set at present. */
	ReaderRefreshListener updateListener;
	private final QuickdialSectionListener sectionListener;
	private boolean editMode;

	public MxReaderQuickdialClientView(MxActivity<?> activity, TabListener listener) {
		super(activity, listener);
		handler = new QuickdialHandler(this);
		adapter = new QuickdialAdapter(this);
		sectionListener = new QuickdialSectionListener(this);
		grid = new DragGridView(activity);
		grid.setNumColumns(COLUMNS);
		grid.setDragCallback(new QuickdialDragCallback(this));
		grid.setOnItemClickListener(new QuickdialItemClickListener(this));
		grid.setAdapter(adapter);
		addView(grid);
		ReaderManager.getInstance(activity).setListener(sectionListener);
		// Message 4 reads the tiles, then loads every channel's news.
		handler.sendEmptyMessage(4);
	}

	@Override
	protected void doLoadUrl(String url) {
		// Any navigation through this view first leaves edit mode; the url itself is not used
		// here.
		exitEditMode();
	}

	/** Back from the channel list or a channel: the tiles are read again. */
	@Override
	public void onActive() {
		super.onActive();
		reloadData();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Shows the delete marks; the drag of a tile starts it (QuickdialDragCallback). */
	public void enterEditMode() {
		editMode = true;
		adapter.notifyDataSetChanged();
	}

	public void exitEditMode() {
		editMode = false;
		adapter.notifyDataSetChanged();
	}

	/**
	 * The tile's view leaves the grid at once (DeleteClickListener); the adapter draws the rest
	 * again.
	 */
	@Override
	public void removeViewAt(int index) {
		// Does not call the superclass, so the grid keeps its children and the adapter redraws
		// from its data.
		adapter.notifyDataSetChanged();
	}

	boolean isListVisible() {
		return isShown();
	}

	/** The home page whose pager holds this view, or null when it stands alone (mx://reader). */
	MxBrowserHomeView getHomeView() {
		ViewParent parent = getParent();
		// Only the home pager's own ViewPager subclass counts as a home parent; any other parent
		// gives null.
		if (parent instanceof MxBrowserHomeView.MxViewPager) {
			return ((MxBrowserHomeView.MxViewPager) parent).home;
		}
		return null;
	}

	/** A tile that shows nothing of the channel yet. */
	QuickdialViewHolder createViewHodler(String sectionId) {
		return new QuickdialViewHolder(this, sectionId);
	}

	/**
	 * The state of a channel first heard of: nothing of it read yet, so its tile is read once its
	 * load ends (QuickdialSectionListener).
	 */
	SectionState createSectionState(String sectionId) {
		return new SectionState();
	}

	/** The channel's own icon as the catalogue sync stored it, or null when it has none. */
	BitmapDrawable getSectionIcon(String sectionId) {
		// A null id never reaches the channel query or the cache.
		if (sectionId == null) {
			return null;
		}
		Bitmap icon = sectionIcons.get(sectionId);
		if (icon == null) {
			Cursor cursor = NewsDbHelper.queryChannel(sectionId);
			try {
				if (cursor.moveToFirst()) {
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex("icon"));
					if (bytes != null) {
						// A blob that does not decode leaves icon null, so nothing is cached and
						// the next call queries again.
						icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
				}
			} finally {
				cursor.close();
			}
			if (icon == null) {
				return null;
			}
			sectionIcons.put(sectionId, icon);
		}
		// Each call returns a new drawable that wraps the shared cached bitmap.
		return new BitmapDrawable(getResources(), icon);
	}

	/** Before the tiles are read: the channel loads report to this view. */
	void prepareItemsLoad() {
		ReaderManager.getInstance(getContext()).setListener(sectionListener);
	}

	/** Reads the tiles again in the background (LoadItemsRunnable); message 1 shows them. */
	void reloadData() {
		// Clearing the icon cache first makes the next read pick up icons the sync has changed.
		sectionIcons.clear();
		MainThreadHandler.getInstance().post(new LoadItemsRunnable(this));
	}

	/**
	 * Reads one channel's tile again: its name, head news and unread count. A head picture other
	 * than the shown one makes the tile flip to it. Message 1 shows it.
	 */
	void loadSection(String sectionId) {
		Cursor cursor = NewsDbHelper.queryChannel(sectionId);
		try {
			// A channel with no row ends here: the return skips message 1, and the finally block
			// still closes the cursor.
			if (!cursor.moveToFirst()) {
				return;
			}
			QuickdialViewHolder holder = viewHolders.get(sectionId);
			if (holder == null) {
				holder = createViewHodler(sectionId);
				// position is read only when the holder is first made; later reads keep that first
				// value.
				holder.position = cursor.getInt(cursor.getColumnIndex("position"));
			}
			holder.title = cursor.getString(cursor.getColumnIndex("title"));
			holder.showTitle = cursor.getString(cursor.getColumnIndex("show_title"));
			holder.parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
			holder.unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
			byte[] img = cursor.getBlob(cursor.getColumnIndex("show_img"));
			// Arrays.equals treats two nulls as equal, so a channel that still has no picture
			// keeps its holder as it is. Example: old bytes null and a new 2 KB picture give a
			// decoded drawable, and needsFlip is set if the decode succeeded.
			if (!Arrays.equals(img, holder.iconBytes)) {
				holder.iconBytes = img;
				holder.iconLength = img != null ? img.length : 0;
				holder.iconDrawable = holder.iconLength != 0 ? NetworkUtils.bytesToDrawable(img) : null;
				holder.needsFlip = holder.iconDrawable != null;
			}
			viewHolders.put(sectionId, holder);
			SectionState state = sectionStates.get(sectionId);
			// A channel with no state yet gets none here; only an existing state takes the new
			// title and head news.
			if (state != null) {
				state.title = holder.title;
				state.content = holder.showTitle;
			}
		} finally {
			cursor.close();
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * The catalogue sync changed the channels (on its thread): the tiles are read again, then, on
	 * the main thread after them, every subscribed channel loads its news into a new tile, which is
	 * read once its load ends and flips to its picture.
	 */
	void refreshSectionList() {
		// Runs in place on the sync's thread, so the tiles are read before the states are cleared
		// and before the channel list is built.
		new LoadItemsRunnable(this).run();
		// After clearing, every channel's load starts again with no state recorded.
		sectionStates.clear();
		handler.post(new ChannelListRunnable(this,
				ReaderManager.getInstance(getContext()).buildChannelList(false)));
	}
}

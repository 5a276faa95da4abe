/*
 * loadFolder sets parentId at once and queues the query, and the cursor comes back through
 * updateView to CursorHandler. parentId and sortOrder are the shared state: onActive, the back
 * key, row taps and menu commands all reload through loadFolder with them, and createEditView
 * reads parentId for new items. selectedItem carries the long-pressed row into onMxMenuItemClick.
 * The search box filters the adapter on each change, and opening a folder empties it.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItemClickListener;

/**
 * The bookmarks list page of BookmarkActivity: the toolbar, the folder's name, a search box, the
 * sort button and the rows of one folder (parentId, 0 for the top level) in sortOrder. Rows are
 * loaded on the async queue (LoadCursorRunnable) and shown through CursorHandler. A tap opens a
 * folder, or the bookmark in the browser; a long press opens the item or folder menu
 * (BookmarkContextMenu), whose commands land in onMxMenuItemClick.
 */
public class BookmarkClientView extends com.mx.braretro.MxClientView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MxMenuItemClickListener, TextWatcher
{
	/**
	 * Preference key for the sort order; restoreSortOrder reads it with "position" as the default
	 * and updateSortOrder writes it.
	 */
	static final String SORT_ORDER_KEY = "bookmark_sort_order";

	BookmarkCursorAdapter adapter;
	/**
	 * 0 is the top level; canGoBack and goBack treat it as the root.
	 */
	long parentId = 0;
	String sortOrder;
	MxListPopup popupMenu;
	MxMenuItemClickListener menuListener;
	BookmarkToolbar toolbar;
	MxListView listView;
	EditText searchEdit;
	/** The row the item or folder menu was opened on. */
	BookmarkViewHolder selectedItem;
	BookmarkContextMenu contextMenu;
	private TextView folderTitle;
	private final CursorHandler handler;
	
	public BookmarkClientView(BookmarkActivity activity)
	{
		super(activity);
		handler = new CursorHandler(this);
		// Read once here; later choices change sortOrder in memory, and updateSortOrder saves
		// them.
		sortOrder = restoreSortOrder();
		
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		toolbar = new BookmarkToolbar(this);
		column.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View content = inflate(activity, R.layout.bookmark_client_view, null);
		// Height 0 with weight 1, so the content takes all the height left under the toolbar.
		column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		folderTitle = (TextView) content.findViewById(R.id.bookmark_folder_title);
		searchEdit = (EditText) content.findViewById(R.id.bookmark_search);
		searchEdit.addTextChangedListener(this);
		
		adapter = new BookmarkCursorAdapter(this, activity);
		listView = (MxListView) content.findViewById(R.id.bookmark_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		// Popups are two thirds of the screen width, for example 720 px on a screen 1080 px wide.
		int popupWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
		menuListener = new MenuItemClickListener(this);
		popupMenu = new MxListPopup(this, menuListener, popupWidth);
		View sortButton = content.findViewById(R.id.bookmark_sort);
		sortButton.setOnClickListener(new MenuButtonClickListener(this, new MxMenuInflater(activity)));
	}
	
	/**
	 * Each time the page is shown (first start, back from the edit page) the folder is read again.
	 */
	@Override
	public void onActive()
	{
		super.onActive();
		// Reloading on every show, not only when the folder changes, brings in edits and deletions
		// made while the edit page was over the list.
		loadFolder(parentId, sortOrder);
	}
	
	@Override
	public void destory()
	{
		super.destory();
		adapter.changeCursor(null);
	}
	
	/**
	 * Shows folder id in the given order; the query runs on the async queue.
	 */
	final void loadFolder(long id, String orderBy)
	{
		// Set before the query finishes, so showFolderTitle, canGoBack and createEditView already
		// see the new folder while its rows load.
		parentId = id;
		AsyncQueue.getInstance().post(new LoadCursorRunnable(this, id, orderBy));
	}
	
	/**
	 * Hands a cursor from the async queue to the UI thread (CursorHandler message 1).
	 */
	final void updateView(Cursor cursor)
	{
		// Only posts: the cursor travels in message 1 and is handled by CursorHandler, which was
		// created in the constructor on the thread that built this view.
		handler.obtainMessage(1, cursor).sendToTarget();
	}
	
	/**
	 * Writes the shown folder's name above the list; the top level is "fav".
	 */
	final void showFolderTitle()
	{
		// A folder whose title comes back null is shown under the top-level name.
		String title = parentId == 0 ? null : BookmarkDb.getTitle(parentId);
		folderTitle.setText(title == null ? getContext().getString(R.string.fav) : title);
	}
	
	@Override
	public boolean canGoBack()
	{
		return parentId != 0;
	}
	
	/**
	 * Up to the parent folder; at the top level the screen closes.
	 */
	@Override
	public void goBack()
	{
		if (parentId != 0)
		{
			// Finding the parent goes through the async queue, like the folder query.
			AsyncQueue.getInstance().post(new LoadParentRunnable(this, parentId));
		}
		else
		{
			getActivity().finish();
		}
	}
	
	final String restoreSortOrder()
	{
		return BrowserPreferences.getInstance().getString(SORT_ORDER_KEY, "position");
	}
	
	final void updateSortOrder(String order)
	{
		// Only stores the order; it changes neither sortOrder nor the menu icons.
		BrowserPreferences.getInstance().putString(SORT_ORDER_KEY, order);
	}
	
	/**
	 * Takes the order and marks its entry in the sort menu.
	 */
	final void setSortOrder(String order)
	{
		sortOrder = order;
		int[] commands = {R.id.bookmark_sort_position, R.id.bookmark_sort_title,
				R.id.bookmark_sort_visits, R.id.bookmark_sort_time};
		for (int command : commands)
		{
			// Items not yet in the menu come back null and are skipped.
			CommandItem item = popupMenu.findItemById(command);
			if (item == null)
				continue;
			// Exactly one item gets the mark when order is one of the four strings; any other
			// string leaves all four unmarked.
			if (getSortOrder(command).equals(order))
				item.setIconResource(R.drawable.bookmark_sort_selected);
			else
				item.setIcon(null);
		}
	}
	
	/**
	 * Sets sortOrder from a sort menu command; other commands leave it unchanged.
	 */
	final void checkSortOrder(int commandId)
	{
		String order = getSortOrder(commandId);
		// Unlike setSortOrder, this neither marks the menu nor saves the order.
		if (order != null)
		{
			sortOrder = order;
		}
	}
	
	private static String getSortOrder(int commandId)
	{
		switch (commandId)
		{
		case R.id.bookmark_sort_position:
			return "position";
		case R.id.bookmark_sort_title:
			// Each value is an ORDER BY clause: rows with the larger type come first, then rows
			// sort by title ignoring case, by most visits, or by latest change.
			return "type DESC, title COLLATE NOCASE";
		case R.id.bookmark_sort_visits:
			return "type DESC, visits DESC";
		case R.id.bookmark_sort_time:
			return "type DESC, last_modify DESC";
		default:
			return null;
		}
	}
	
	/**
	 * A folder row opens the folder, a bookmark row opens its page in the browser.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tag is the row's BookmarkViewHolder, which carries its id, url, title, parent and
		// folder flag.
		BookmarkViewHolder holder = (BookmarkViewHolder) view.getTag();
		if (holder.isFolder)
		{
			loadFolder(holder.id, sortOrder);
			// Clearing the box runs afterTextChanged with empty text, so the old folder's filter
			// does not carry over to the new one.
			if (searchEdit.length() > 0)
				searchEdit.setText("");
		}
		else
		{
			openBookmark(holder, false);
		}
	}
	
	/**
	 * Counts the visit (search lists by visits) and hands the url to MxBrowserActivity, in the
	 * current tab or a new one; the bookmarks screen closes.
	 */
	final void openBookmark(BookmarkViewHolder holder, boolean newTab)
	{
		DebugLog.debug();
		BookmarkDb.incrementVisits(holder.id);
		NetworkUtils.openUrl(holder.url, newTab, getActivity());
		getActivity().finish();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectedItem = (BookmarkViewHolder) view.getTag();
		// A new menu is built for each long press, from the folder XML or the item XML, so its
		// entries always match the row.
		int popupWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
		contextMenu = new BookmarkContextMenu(this, this, this, popupWidth);
		new MxMenuInflater(getContext()).inflate(selectedItem.isFolder
				? R.xml.bookmark_contextmenu_folder
				: R.xml.bookmark_contextmenu_item, contextMenu);
		contextMenu.populate();
		contextMenu.showAtLocation(Gravity.CENTER, 0, 0);
		// Returning true consumes the long press, so onItemClick does not fire as well.
		return true;
	}
	
	/**
	 * Item and folder menu commands, applied to selectedItem.
	 */
	@Override
	public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo)
	{
		BookmarkViewHolder holder = selectedItem;
		// No row has been long-pressed yet, so there is nothing to act on.
		if (holder == null)
			return;
		switch (item.getCommandId())
		{
		case R.id.bookmark_menu_open:
			if (holder.isFolder)
				loadFolder(holder.id, sortOrder);
			else
				openBookmark(holder, false);
			break;
		case R.id.bookmark_menu_open_new_tab:
			openBookmark(holder, true);
			break;
		case R.id.bookmark_menu_edit:
			Bundle args = new Bundle();
			args.putBoolean("edit", true);
			args.putLong("_id", holder.id);
			// Passing "parent" keeps the item's own folder; without it, createEditView would put
			// in the folder shown.
			args.putLong("parent", holder.parentId);
			args.putBoolean("isFolder", holder.isFolder);
			args.putString("title", holder.title);
			args.putString("url", holder.url);
			BookmarkActivity activity = (BookmarkActivity) getActivity();
			activity.getViewManager().showClient(activity.createEditView(args));
			break;
		case R.id.bookmark_menu_delete:
			// Deleting runs on the async queue, like the other database work.
			AsyncQueue.getInstance().post(new ApplyActionRunnable(this, holder));
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * The search box filters through BookmarkFilterProvider.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		// Filters on every change, one filter request per keystroke.
		adapter.getFilter().filter(s);
	}
}

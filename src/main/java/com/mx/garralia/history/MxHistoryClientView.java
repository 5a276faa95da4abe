/*
 * The history page keeps one expandable list whose adapter is refilled from historyItems and
 * historyGroups on every reload(), which runs each time the page is shown and whenever a URL is
 * loaded into it. The group, child and context-menu listeners, the search text watcher and the
 * clear button each receive this view and call back into its package-level methods such as
 * openHistory, deleteHistory and confirmClearHistory. Deletes go through the async queue to
 * HistoryMessageHandler, and destory() releases the search list's cursor.
 */
package com.mx.garralia.history;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;

import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListPopup;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.widget.MxAlertDialog;

import java.util.ArrayList;

/**
 * mx://his, the history screen: the visits of the newest QUERY_LIMIT rows grouped by day, with the
 * pages still open at the last exit in a "notclose" group on top, and by host inside each day
 * (HistoryDatabase.loadGroups). A tap opens the page; a long press opens the context menu (open in
 * a new tab or window, share, delete). The search box swaps the list for the search results
 * (HistorySearchListView); the clear button asks before all history is deleted.
 */
public class MxHistoryClientView extends MxBrowserClientView implements AdapterView.OnItemLongClickListener {

    final HistoryMessageHandler handler;
    final HistoryExpandableAdapter historyAdapter;
    final ExpandableListView historyListView;
    final HistorySearchListView searchListView;
    final EditText searchEdit;
    final HistoryContextMenuListener contextMenuListener;
    /** The menu of the last long press. */
    MxListPopup contextMenu;

    /**
     * These two holders are filled only by HistoryDatabase.loadGroups and emptied before each
     * load, so a reload never keeps rows from the previous one.
     */
    private final SparseArray<HistoryItem> historyItems = new SparseArray<HistoryItem>();
    private final ArrayList<HistoryGroup> historyGroups = new ArrayList<HistoryGroup>();

    public MxHistoryClientView(MxActivity<?> activity, TabListener listener) {
        super(activity, listener);
        handler = new HistoryMessageHandler(this);

        // The layout is inflated with no parent and then added here, so its root takes
        // MATCH_PARENT in both directions from these params.
        View content = inflate(activity, R.layout.history_client_view, null);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        historyAdapter = new HistoryExpandableAdapter(this);
        historyListView = (ExpandableListView) content.findViewById(R.id.history_list);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnGroupClickListener(new HistoryGroupClickListener(this));
        historyListView.setOnChildClickListener(new HistoryChildClickListener(this));
        // Long presses are answered by this class itself, not by a context menu registered on the
        // list.
        historyListView.setOnItemLongClickListener(this);
        contextMenuListener = new HistoryContextMenuListener(this);

        // The search list is built from the layout through its two-argument constructor, so it
        // already has its own adapter and click listener.
        searchListView = (HistorySearchListView) content.findViewById(R.id.history_search_list);
        searchEdit = (EditText) content.findViewById(R.id.history_search);
        searchEdit.addTextChangedListener(new HistorySearchTextWatcher(this));

        content.findViewById(R.id.history_clear).setOnClickListener(new ClearButtonClickListener(this));
    }

    @Override
    protected void doLoadUrl(String url) {
        // A URL loaded into this page only triggers a reload; the address itself is never read.
        reload();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.history_title);
    }

    /**
     * Each time the page is shown the groups are read again.
     */
    @Override
    public void onActive() {
        super.onActive();
        reload();
    }

    @Override
    public void destory() {
        super.destory();
        searchListView.close();
    }

    /**
     * Reads the groups again and shows them.
     */
    @Override
    public void reload() {
        // Both holders are emptied first so loadGroups starts from empty containers.
        historyItems.clear();
        historyGroups.clear();
        HistoryDatabase.loadGroups(historyItems, historyGroups);
        // The adapter is handed the same ArrayList object on every reload.
        historyAdapter.setGroups(historyGroups);
        String msg = "reload history groups=" + historyGroups.size();
        DebugLog.debug();
    }

    /**
     * Opens the page in this tab.
     */
    final void openHistory(HistoryItem history) {
        openNewUrl(history.url);
    }

    final void openInNewTab(HistoryItem history) {
        openNewUrl(history.url, true);
    }

    /**
     * A new window opens behind the current one, as a page's "open in new window" does.
     */
    final void openInNewWindow(HistoryItem history) {
        openNewUrl(history.url, true, false);
    }

    /**
     * Offers the title and address to the apps that share text, as the address bar's share does.
     */
    final void shareHistory(HistoryItem history) {
        // The title goes in as the subject and the URL as the text, so an app that reads only
        // EXTRA_TEXT still gets the address; createChooser makes the user pick an app every time.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, history.title);
        send.putExtra(Intent.EXTRA_TEXT, history.url);
        getActivity().startActivity(Intent.createChooser(send, getContext().getString(R.string.share_page)));
    }

    /**
     * Deletes the row on the async queue; the handler reloads the list when it is gone.
     */
    final void deleteHistory(int rowId) {
        // Returns at once, so the row stays on screen until the task finishes and the list is
        // reloaded.
        AsyncQueue.getInstance().post(new HistoryDeleteTask(this, rowId));
    }

    /**
     * Asks before all history is deleted (ClearHistoryClickListener).
     */
    final void confirmClearHistory() {
        // Nothing is deleted unless OK runs ClearHistoryClickListener; Cancel goes to
        // DismissClickListener.
        new MxAlertDialog.Builder(getActivity()).setTitle(R.string.history_clear)
                .setMessage(R.string.history_clear_confirm)
                .setPositiveButton(R.string.alert_dialog_ok, new ClearHistoryClickListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel, new DismissClickListener(this))
                .create().show();
    }

    /**
     * A long press on a row opens the context menu that HistoryContextMenuListener fills.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a flat index that counts group headers too; getExpandableListPosition packs
        // it into the group and child numbers the menu listener reads. With group 0 expanded over
        // two children, flat position 2 is group 0, child 1.
        long packedPosition = historyListView.getExpandableListPosition(position);
        ExpandableListContextMenuInfo menuInfo = new ExpandableListContextMenuInfo(view, packedPosition, id);
        // The new menu replaces the one kept from the previous long press.
        contextMenu = getActivity().getMainFrame().newContextMenu(this, contextMenuListener, menuInfo);
        // When the listener fills nothing, false is returned, so the press counts as unhandled and
        // no menu shows.
        if (contextMenuListener.onCreateMxContextMenu(contextMenu, view, menuInfo)) {
            contextMenu.populate();
            contextMenu.showAtLocation(Gravity.CENTER, 0, 0);
            return true;
        }
        return false;
    }
}

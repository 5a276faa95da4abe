/*
 * Lists the history's most visited pages in a cursor-backed list and adds a page to quick dial or
 * takes it out on a tap. Loading and toggling run as tasks on the async queue, and
 * MostVisitedHandler brings the results back. The list is read again whenever the page becomes
 * visible, because the other pages of the same pager can change add_to_qa.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.R;

/**
 * Page 1 of QuickDialAddActivity: the most visited pages of the history
 * (HistoryDatabase.queryMostVisited through MostVisitedLoadTask), each with a plus, or a minus when
 * its history row says it is in quick dial (add_to_qa). A tap adds the page to quick dial or takes
 * it out (QuickDialToggleTask); MostVisitedHandler answers.
 */
public final class QuickDialMostVisitedFragment extends Fragment implements AdapterView.OnItemClickListener {

    final MostVisitedHandler handler = new MostVisitedHandler(this);
    /**
     * Null until onCreateView, which is why setUserVisibleHint checks it: the pager can call that
     * before the view exists.
     */
    MostVisitedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.quick_dial_most_visited, container, false);
        // MostVisitedAdapter.bindView fills the whole row itself.
        adapter = new MostVisitedAdapter(this, getActivity(), new String[0], new int[0]);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        reloadDisplay();
        return list;
    }

    @Override
    public void onDestroyView() {
        // Dropping the cursor here lets the adapter close it before the list view goes away.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    /** Coming back on screen, the page reads the history again: another page may have changed it. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            reloadDisplay();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // A reload can swap the cursor between drawing and tapping, so a position past the
        // cursor's end is ignored.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        // Action 1 takes the page out of quick dial, any other adds it.
        int action = cursor.getInt(cursor.getColumnIndex("add_to_qa")) == 1 ? 1 : 0;
        AsyncQueue.getInstance().post(new QuickDialToggleTask(this, action, url, title));
    }

    /** Reads the most visited pages again; MostVisitedHandler puts them in the list. */
    void reloadDisplay() {
        // Each call posts a new task, and calls in a row are not merged, so the history can be
        // read more than once.
        AsyncQueue.getInstance().post(new MostVisitedLoadTask(this));
    }

    /** Tells that a page was taken out of quick dial. */
    static void updateActivityView(Activity activity) {
        QuickDialRecommendFragment.showToast(activity, R.string.quick_dial_recommend_delete_done);
    }
}

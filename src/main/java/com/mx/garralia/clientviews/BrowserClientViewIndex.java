/*
 * Shows one ListView, rebuilt from the activity's GroupManager whenever the page is loaded or
 * becomes active. A tap uses the row position directly as the group index. Row i is made from
 * group i, so the two agree as long as the tabs have not changed since the last rebuild.
 */
package com.mx.garralia.clientviews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mx.braretro.GroupManager;
import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.WebTab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mx://views: the open tabs, each with the title and address of its page. A tap shows that tab.
 */
public class BrowserClientViewIndex extends MxBrowserClientView implements AdapterView.OnItemClickListener {

    private final ListView listView;

    public BrowserClientViewIndex(MxActivity activity, TabListener listener) {
        super(activity, listener);
        // The list fills the whole view; refresh sets its adapter.
        listView = new ListView(activity);
        listView.setOnItemClickListener(this);
        addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void doLoadUrl(String url) {
        refresh();
    }

    /**
     * The list is read again each time the page is shown, as tabs come and go.
     */
    @Override
    public void onActive() {
        super.onActive();
        refresh();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.browser_views_title);
    }

    private void refresh() {
        GroupManager manager = getActivity().getViewManager();
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // Each group's client is cast to WebTab. A new SimpleAdapter replaces the old one each
        // time, so the list always shows the current tabs in group order.
        for (int i = 0; i < manager.getGroupCount(); i++) {
            WebTab tab = (WebTab) manager.getClientAt(i);
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("title", tab.getTitle());
            row.put("url", tab.getUrl());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[] { "title", "url" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the tab whose group index equals the tapped row.
        getActivity().getViewManager().activateGroup(position);
    }
}

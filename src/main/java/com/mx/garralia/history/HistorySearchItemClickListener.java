/*
 * Opens the URL of a tapped search result row.
 */
package com.mx.garralia.history;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.webutil.NetworkUtils;

// 列表项点击类
final class HistorySearchItemClickListener implements AdapterView.OnItemClickListener {
    final HistorySearchListView listView;

    HistorySearchItemClickListener(HistorySearchListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The URL is read from the row's detail text view, not from the adapter; rows with an
        // empty URL or an id of -1 are ignored.
        TextView detailedTv = (TextView) view.findViewById(R.id.search_view_detailed);
        CharSequence url = detailedTv.getText();
        if (!TextUtils.isEmpty(url) && id != -1) {
            NetworkUtils.openUrl(url.toString(), false, listView.getContext());
        }
    }
}

/*
 * Handles a tap on a page's retry view. With network it clears showRefreshView and rebinds the
 * page, so the loading view replaces retry, then asks the adapter to fetch the body again. Without
 * network it only shows a toast.
 */
package com.mx.garralia.navigation.reader;

import android.view.View;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.webutil.NetworkUtils;

/**
 * 重试监听器
 *
 */
final class RetryClickListener implements View.OnClickListener
{
    final ReaderPagerAdapter adapter;
    final int position;
    final ReaderPageView pageView;

    RetryClickListener(ReaderPagerAdapter readerpageradapter, int i, ReaderPageView readerpageview)
    {
        super();
        adapter = readerpageradapter;
        position = i;
        pageView = readerpageview;
    }

    @Override
    public final void onClick(View v)
    {
        boolean flag = NetworkUtils.isNetworkAvailable(adapter.owner.activity.getApplicationContext());
        if (flag)
        {
            // position is the one the page was built for, and the item is looked up at click time,
            // so the list must still hold that index.
            ReaderItem item = adapter.items.get(position);
            item.showRefreshView = false;
            pageView.bindItem(item);
            adapter.fetchBody(item);
        }
        else
        {
            Toast.makeText(adapter.owner.getContext(), adapter.owner.activity.getString(R.string.rss_tip_network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }
}

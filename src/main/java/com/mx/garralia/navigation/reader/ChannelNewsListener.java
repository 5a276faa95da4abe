/*
 * Implements the news list callbacks for a channel view. Paging and refresh run only while the
 * list reports idle. Opening a row marks it read and launches the reader activity at that
 * position.
 */
package com.mx.garralia.navigation.reader;

import android.content.Intent;
import android.database.Cursor;

import com.mx.garralia.util.DebugLog;

final class ChannelNewsListener implements NewsListCallback {
    final MxReaderChannelNewsClientView view;

    ChannelNewsListener(MxReaderChannelNewsClientView view) {
        this.view = view;
    }

    @Override
    public final void loadMore() {
        DebugLog.verbose();
        // When the list is not idle the request is dropped, not queued.
        if (this.view.newsList.isIdle()) {
            this.view.showLoadingMore();
            this.view.loadNextPage();
        }
    }

    @Override
    public final void refresh() {
        DebugLog.verbose();
        if (this.view.newsList.isIdle()) {
            this.view.refreshNews();
        }
    }

    @Override
    public final void openNews(int paramInt) {
        if ((this.view.newsList.getNewsAdapter() != null) && (this.view.newsList.getNewsAdapter().getItem(paramInt) != null)) {
            // A cursor adapter's getItem returns its cursor moved to that row, so the reads below
            // come from the tapped row.
            Cursor localCursor = (Cursor) this.view.newsList.getNewsAdapter().getItem(paramInt);
            int i = localCursor.getInt(localCursor.getColumnIndex("item_id"));
            String str = localCursor.getString(localCursor.getColumnIndex("section_id"));
            // The row is marked read before the activity starts.
            NewsDbHelper.markRead(i, str);
            Intent localIntent = new Intent(this.view.getActivity(), RssNewsReaderActivity.class);
            // The extras carry the view's section id and the list position, not the item id.
            localIntent.putExtra("secconId", this.view.sectionId);
            localIntent.putExtra("position", paramInt);
            this.view.getActivity().startActivity(localIntent);
        }
    }
}

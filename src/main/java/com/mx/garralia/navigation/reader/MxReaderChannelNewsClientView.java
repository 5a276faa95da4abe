/*
 * Shows the news list of one reader section inside a browser client view. The section id comes
 * from the last path segment of the view's URL and is cached; it selects both the news rows read
 * through NewsDbHelper and the channel title. Loading goes through UpdateSectionTitleTask. A
 * news-database broadcast for the same section swaps in a fresh cursor and shows how many items
 * arrived, and a skin-change broadcast repaints the background and list. Lifecycle hooks re-query
 * on resume and drop cached icons when the view becomes inactive.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.ActivationTracker;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MxActivity;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.PrefUtils;

public class MxReaderChannelNewsClientView extends MxBrowserClientView implements ActionReceiver {

    Context context;

    /**
     * Empty until getSectionId reads it from the URL.
     */
    String sectionId = "";

    /**
     * Channel title cached by getTitle after the first successful lookup.
     */
    private String cachedTitle;

    /**
     * Built in the constructor with this view; the list's news adapter is a separate
     * ReaderListAdapter, set in doLoadUrl or reloadCursor.
     */
    NewsListView adapter;

    PullToRefreshNewsView newsList;

    /**
     * True while bottom loads are blocked. reloadCursor sets it and clearLoadingMore resets it.
     */
    boolean loadingMore = false;

    /**
     * Item count that refreshNews requests, read once from ReaderConfig when the class loads.
     */
    static final int pageSize = ReaderConfig.getDefaultPosition();

    // Used by the listener and task classes of this package.
    final void clearLoadingMore() {
        this.loadingMore = false;
    }

    /**
     * Requests 15 more items from the bottom, unless loadingMore blocks it.
     */
    final void loadNextPage() {
        if (!this.loadingMore) {
            this.loadNews("bottom", 15);
        }
    }

    final void refreshNews() {
        this.loadNews("top", pageSize);
    }

    /**
     * Replaces the list's cursor with a fresh query and ends the pull-to-refresh state.
     */
    final void finishLoading() {
        this.newsList.getNewsAdapter().changeCursor(this.queryCursor());
        this.newsList.onRefreshComplete();
    }

    /**
     * Turns the list's footer to loading while the next page is fetched; not while loadNextPage
     * would start nothing.
     */
    final void showLoadingMore() {
        if (!this.loadingMore) {
            this.newsList.loadState = 2;
            this.newsList.updateFooter();
        }
    }

    /**
     * Registers for skin and news-database broadcasts and inflates the layout. It then builds the
     * pull-to-refresh list with its texts and refresh listener, adds the list to the layout,
     * applies the skin, and records the time the reader was last used.
     */
    public MxReaderChannelNewsClientView(MxActivity<?> activity, TabListener tabListener) {
        super(activity, tabListener);

        this.context = activity;
        ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed", this);
        ActionBroadcastManager.getInstance().registerListener("com.mx.garralia.action.news.db.changed", this);

        DebugLog.info();
        View.inflate(this.getActivity(), R.layout.mx_reader_news_fragment, this);

        this.newsList = new PullToRefreshNewsView(this.context);
        this.newsList.setBackgroundColor(Color.parseColor("#f4f4f4"));
        this.adapter = new NewsListView(this);
        this.newsList.setHeaderColor(R.color.reader_news_header);
        this.newsList.setPullEnabled(true);
        this.newsList.initHeaderImage();
        this.newsList.setRetryText(this.getResources().getString(R.string.con_rss_click_to_retry));
        this.newsList.setRefreshingText(this.getResources().getString(R.string.refreshing));
        this.newsList.setPullText(this.getResources().getString(R.string.pull_down_and_refresh));
        this.newsList.setOnRefreshListener(new ChannelNewsListener(this));
        ((LinearLayout) this.findViewById(R.id.mx_home_linearlayout)).addView(this.newsList);
        // Runs after newsList exists, so the list's skin is updated too.
        this.applySkin();
        PrefUtils.putLongAsync(this.context, "pref_timestamp_of_reader_last_use", System.currentTimeMillis());
        ActivationTracker.getInstance(this.context).trackUrl("http://rss_chl.fakeurl");
    }

    @Override
    public void destory() {
        // Unregisters from broadcasts. The cursor and icon cache are released only when an adapter
        // was set, which doLoadUrl or reloadCursor does.
        super.destory();
        ActionBroadcastManager.getInstance().unregisterListener(this);
        if (this.newsList.getNewsAdapter() != null) {
            this.newsList.getNewsAdapter().getCursor().close();
            this.newsList.getNewsAdapter().getIconCache().clearCache();
        }
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
    }

    @Override
    public boolean restore(Bundle inState) {
        String message = "restore" + super.getUrl();
        DebugLog.verbose();
        // The base state is restored first so that getUrl returns the restored URL, which
        // doLoadUrl then loads. This method always returns true.
        super.restore(inState);

        String url = super.getUrl();
        doLoadUrl(url);
        return true;
    }

    @Override
    public void reload() {
        super.reload();
        this.newsList.startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.newsList.getNewsAdapter() != null) {
            // Re-queries on resume so rows that changed while paused appear.
            this.newsList.getNewsAdapter().changeCursor(this.queryCursor());
            this.newsList.getNewsAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onActive() {
        super.onActive();
        AsyncQueue.getInstance();
        // Posts a ClearSectionRunnable for this view to the async queue with a one-second delay.
        AsyncQueue.postDelayed(new ClearSectionRunnable(this), 1000L);
        AnalyticsTracker.getInstance().trackScreen("client_view_news_list");
    }

    @Override
    public void afterActive() {
        super.afterActive();
        newsList.contentView.requestFocus();
        if (newsList.getNewsAdapter() != null) {
            newsList.getNewsAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDeActive() {
        super.onDeActive();
        if (this.newsList.getNewsAdapter() != null) {
            // Drops cached icons while the view is inactive.
            this.newsList.getNewsAdapter().getIconCache().clearCache();
        }
    }

    @Override
    public String getTitle() {
        // Returns the cached title when there is one. Otherwise it looks up the section's channel
        // row, caches its title column, and falls back to the default title string when none is
        // found.
        String title = null;
        if (!TextUtils.isEmpty(this.cachedTitle)) {
            title = this.cachedTitle;
        } else {
            final String sectionId = this.getSectionId();
            final Cursor query = NewsDbHelper.queryChannel(sectionId);
            if (query != null) {
                try {
                    // Only the first row is read. An empty result leaves the cache empty, so the
                    // next call queries again.
                    if (query.moveToFirst()) {
                        this.cachedTitle = query.getString(query.getColumnIndex("title"));
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    if (query != null) {
                        query.close();
                    }
                }
            }

            if (TextUtils.isEmpty(this.cachedTitle)) {
                title = this.getContext().getString(R.string.rss_default_title);
            } else {
                title = this.cachedTitle;
            }

            // The layout's title view is filled but hidden; this happens only on calls that miss
            // the cache.
            TextView textView = (TextView) this.findViewById(R.id.mx_home_textview_title);
            textView.setText(title);
            textView.setVisibility(View.GONE);
        }
        return title;
    }

    private void applySkin() {
        Resources resources = this.getContext().getResources();
        if (BrowserPreferences.getInstance().nightMode) {
            NetworkUtils.applyBackgroundColor(resources.getColor(R.color.rss_background_night), this);
        } else {
            NetworkUtils.applyBackgroundColor(resources.getColor(R.color.rss_background), this);
        }
        // Guards calls made before the constructor has created newsList.
        if (this.newsList != null) {
            this.newsList.updateSkin();
        }
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        StringBuilder sb = new StringBuilder("section=");
        sb.append(this.sectionId);
        sb.append(" onReceiveAction action=");
        sb.append(action);

        DebugLog.debug();
        // A skin change repaints at once. A news change reloads only when the broadcast's
        // sectionId equals this view's, and the "count" extra (0 when absent) is passed on as the
        // number of new items.
        if ("com.mx.action.skin.changed".equals(action)) {
            this.applySkin();
        } else if ("com.mx.garralia.action.news.db.changed".equals(action)) {
            String sectionId = intent.getStringExtra("sectionId");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(this.sectionId);
            sb2.append("data changed section=");
            sb2.append(sectionId);

            DebugLog.debug();
            if (this.sectionId != null) {
                if (this.sectionId.equals(sectionId)) {
                    int intExtra = intent.getIntExtra("count", 0);
                    DebugLog.debug();
                    this.reloadCursor(intExtra);
                }
            }
        }
    }

    /**
     * Resolves the section and wraps its cursor in a new ReaderListAdapter. For the bookmark
     * section it disables pulling and, when there are no rows, shows a centred "no bookmarks"
     * text. Any other section with no rows starts a refresh to fetch items.
     */
    @Override
    protected void doLoadUrl(String url) {
        // Must run before queryCursor, which reads the cached sectionId directly.
        this.getSectionId();
        Cursor cursor = this.queryCursor();

        int initCursorCount = cursor.getCount();

        StringBuilder sb = new StringBuilder("initCursorCount:");
        sb.append(initCursorCount);
        DebugLog.info();

        ReaderListAdapter readerListAdapter = new ReaderListAdapter(this.getContext(), this.sectionId, cursor);
        this.newsList.setNewsAdapter(readerListAdapter);

        if (this.getSectionId().equals("reader_bookmark")) {
            this.newsList.setPullEnabled(false);
            this.newsList.hideRefreshHeader();
            // The adapter was just set, so emptiness is decided by the initial row count.
            if (this.newsList.getNewsAdapter() == null || initCursorCount == 0) {
                TextView textView = new TextView(this.getActivity());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Resources resources = this.getActivity().getResources();
                textView.setText(resources.getString(R.string.reader_no_bookmarks));
                textView.setTextSize(resources.getDimension(R.dimen.textsize_16));
                textView.setTextColor(resources.getColor(R.color.refresh_text_color));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);

                // Added to this view itself, laid over the list, not inside the list.
                addView(textView);
            }
        } else if (this.newsList.getNewsAdapter() == null || initCursorCount == 0) {
            this.newsList.startRefresh();
        }
    }

    /**
     * Returns the cached id, or parses the URL and caches its last path segment; for example, a
     * URL ending in /sports gives sports. A URL with no path segment caches an empty id, so the
     * next call parses again.
     */
    public String getSectionId() {

        if (!TextUtils.isEmpty(this.sectionId)) {
            return this.sectionId;
        }
        String url = super.getUrl();
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();
        sb.append("url   :  ");
        sb.append(url);
        DebugLog.debug();
        String lastPathSegment = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(lastPathSegment)) {
            this.sectionId = lastPathSegment;
        } else {
            this.sectionId = "";
        }
        return this.sectionId;
    }

    /**
     * Returns a new cursor of news rows for the cached sectionId on every call; callers pass it to
     * the list adapter.
     */
    final Cursor queryCursor() {
        Cursor newCursor = NewsDbHelper.queryNews(this.sectionId);

        StringBuilder sb = new StringBuilder("newCursorCount:");
        sb.append(newCursor.getCount());
        DebugLog.info();
        return newCursor;
    }

    /**
     * Runs UpdateSectionTitleTask with a direction ("top" or "bottom" from the callers here) and
     * an item count.
     */
    final void loadNews(String direction, int count) {
        new UpdateSectionTitleTask(this).execute(direction, count);
    }

    /**
     * Called when the news database changes for this section. It ends any refresh, sets
     * loadingMore, and swaps in a fresh cursor, creating the adapter on first use. It shows
     * newPageSize as a new-item count only when that count is positive.
     */
    final void reloadCursor(int newPageSize) {
        // Blocks bottom loads until clearLoadingMore clears the flag.
        this.loadingMore = true;
        this.newsList.onRefreshComplete();
        Cursor cursor = this.queryCursor();
        if (this.newsList.getNewsAdapter() == null) {
            ReaderListAdapter adapter = new ReaderListAdapter(this.getContext(), this.sectionId, cursor);
            this.newsList.setNewsAdapter(adapter);
        } else {
            this.newsList.getNewsAdapter().changeCursor(cursor);
        }
        if (newPageSize > 0) {
            this.newsList.showNewCount(newPageSize);
            return;
        }
    }
}

/*
 * Wraps a ListView in PullToRefreshBase and drives a footer whose look follows loadState. A pull
 * reaches the callback through RefreshListener, and scrolling, footer taps and row taps go to
 * listener classes built with this view. A refresh or a load-more ends with onRefreshComplete,
 * which posts completeRefresh to the main thread to reset the header and move the footer from
 * loading back to ready. loadState is package-visible: here it only becomes 0 or 1 with
 * pullEnabled, and 2 back to 1 in completeRefresh. Any other value is set from outside.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.readmode.PullToRefreshBase;
import com.mx.garralia.util.DebugLog;

/**
 * A channel's news list: a ListView under the pull-down header of PullToRefreshBase, with a
 * footer row that loads the next page. A pull, the footer and a tap on a news are handed to the
 * NewsListCallback. loadState is the footer's state: 0 no footer, 1 ready to load more, 2 loading
 * more, 3 the last load brought nothing (tap to retry).
 */
public class PullToRefreshNewsView extends PullToRefreshBase<ListView> {
    /**
     * Null until setOnRefreshListener runs; startRefresh and startLoadMore then skip the callback.
     */
    NewsListCallback callback;

    int loadState = 0;

    /**
     * Scrolling starts the next page once the last visible row is this close to the end.
     */
    int preloadCount = 5;

    /**
     * Null until setNewsAdapter; setPullEnabled, updateSkin and canLoadMore all check for that.
     */
    private ReaderListAdapter newsAdapter;

    private boolean pullEnabled = true;

    /**
     * Kept so that updateSkin can restore the day colour after night mode.
     */
    private int headerColor;

    private String retryText;

    private String refreshingText;

    /**
     * Bound to the main looper, so onRefreshComplete may be called from any thread and the views
     * still change on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ProgressBar footerProgress;

    private final TextView footerText;

    public PullToRefreshNewsView(Context context) {
        // Mode 1: only the pull-down header; the footer row loads more.
        super(context, 1);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        View footer = View.inflate(context, R.layout.reader_news_footer, null);
        footerProgress = (ProgressBar) footer.findViewById(R.id.reader_news_footer_progress);
        footerText = (TextView) footer.findViewById(R.id.reader_news_footer_text);
        footer.setOnClickListener(new LoadMoreClickListener(this));
        // The footer is added in the constructor, before any adapter is set, which older ListView
        // versions require; passing false makes it unselectable as a list item.
        contentView.addFooterView(footer, null, false);
        // loadState is still 0 here, so the footer's text starts hidden.
        updateFooter();

        contentView.setOnScrollListener(new NewsScrollListener(this));
        contentView.setOnItemClickListener(new NewsItemClickListener(this));
    }

    @Override
    protected ListView createContentView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the top is allowed only once the list cannot scroll further up.
        return !canScrollFurther(contentView, -1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !canScrollFurther(contentView, 1);
    }

    /**
     * Whether the list can still scroll: direction 1 down, -1 up.
     */
    static boolean canScrollFurther(ListView listView, int direction) {
        // Relies on ListView.canScrollList, a platform method since API 19.
        return listView.canScrollList(direction);
    }

    public ReaderListAdapter getNewsAdapter() {
        return newsAdapter;
    }

    public void setNewsAdapter(ReaderListAdapter adapter) {
        newsAdapter = adapter;
        contentView.setAdapter(adapter);
        // A new adapter discards any loading or retry state: the footer becomes ready when pulling
        // is on, otherwise hidden.
        loadState = pullEnabled ? 1 : 0;
        updateFooter();
    }

    public void setOnRefreshListener(NewsListCallback callback) {
        this.callback = callback;
        // Hands the base class a RefreshListener built on this view; that listener is what reaches
        // the stored callback.
        setOnRefreshListener(new RefreshListener(this));
    }

    /**
     * colorId is a colour resource for the header's background.
     */
    public void setHeaderColor(int colorId) {
        headerColor = colorId;
        setLoadingLayoutBackground(colorId);
    }

    /**
     * Off for a list with nothing to fetch: no pull and no footer.
     */
    public void setPullEnabled(boolean enabled) {
        pullEnabled = enabled;
        // Pulling is turned off in the base class as well as in the footer state.
        setScrollingEnabled(enabled);
        // Without an adapter only the flag is kept; setNewsAdapter applies it later.
        if (newsAdapter != null) {
            loadState = enabled ? 1 : 0;
            updateFooter();
        }
    }

    /**
     * The header of a pull-down list shows the arrow pointing down; it turns when a release
     * would refresh.
     */
    public void initHeaderImage() {
        ImageView arrow = (ImageView) findViewById(R.id.pull_list_arrow);
        if (arrow != null) {
            arrow.setImageResource(R.drawable.pulltorefresh_down_arrow);
        }
    }

    /**
     * The footer's text after a load that brought nothing.
     */
    public void setRetryText(String text) {
        retryText = text;
        updateFooter();
    }

    /**
     * Shown in the header while refreshing and in the footer while loading more.
     */
    public void setRefreshingText(String text) {
        refreshingText = text;
        setRefreshingLabel(text);
        updateFooter();
    }

    public void setPullText(String text) {
        setPullLabel(text);
        // Puts the new label into the header at once.
        reset();
    }

    /**
     * Takes the header away for good, for a list that is never refreshed.
     */
    public void hideRefreshHeader() {
        View header = getChildAt(0);
        // The header is hidden only when the first child is not the list itself; the padding is
        // then cleared as well.
        if (header != contentView) {
            header.setVisibility(View.GONE);
        }
        setPadding(0, 0, 0, 0);
    }

    /**
     * Shows the header refreshing and asks the callback for the newest news.
     */
    public void startRefresh() {
        // A second call while a refresh is already running returns here, so callback.refresh is
        // not called twice.
        if (!pullEnabled || isRefreshing()) {
            return;
        }
        setRefreshing();
        if (callback != null) {
            callback.refresh();
        }
    }

    /**
     * Ends the refresh and load-more indicators once the current message is done.
     */
    public void onRefreshComplete() {
        // Posting waits until the current message is done and keeps the view updates on the main
        // thread.
        handler.post(new ViewRefreshTask(this));
    }

    void completeRefresh() {
        DebugLog.verbose();
        resetIfNeeded();
        // Only a loading footer goes back to ready; state 3 keeps its retry text until the next
        // load.
        if (loadState == 2) {
            loadState = 1;
        }
        updateFooter();
    }

    public void showNewCount(int count) {
        // The count is formatted into the string resource and shown as a short toast.
        Toast.makeText(getContext(), getResources().getString(R.string.reader_news_new_count, count),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * False while a page is being loaded at the bottom.
     */
    public boolean isIdle() {
        return loadState != 2;
    }

    public boolean canLoadMore() {
        // True in state 1 and also in state 3, so a load that brought nothing can be retried;
        // false in 0 and 2, during a header refresh, or before a callback and adapter are set.
        return callback != null && newsAdapter != null && pullEnabled && loadState != 0 && loadState != 2
                && !isRefreshing();
    }

    public void startLoadMore() {
        DebugLog.verbose();
        if (callback != null) {
            callback.loadMore();
        }
    }

    /**
     * Shows the footer for the current loadState.
     */
    void updateFooter() {
        // For example, state 3 hides the progress bar and shows the retry text, while state 0
        // hides both.
        footerProgress.setVisibility(loadState == 2 ? View.VISIBLE : View.GONE);
        footerText.setVisibility(loadState == 0 ? View.GONE : View.VISIBLE);
        if (loadState == 2) {
            footerText.setText(refreshingText);
        } else if (loadState == 3) {
            footerText.setText(retryText);
        } else {
            footerText.setText(R.string.reader_news_load_more);
        }
    }

    /**
     * Day or night colours for the header and footer; the rows take theirs when the adapter
     * rebinds.
     */
    public void updateSkin() {
        boolean night = BrowserPreferences.getInstance().nightMode;
        // Night mode uses a fixed colour; day mode uses the last colour set by setHeaderColor,
        // which is 0 if it was never called.
        setLoadingLayoutBackground(night ? R.color.rss_background_night : headerColor);
        setLoadingLayoutTextColor(R.color.refresh_text_color);
        footerText.setTextColor(getResources().getColor(R.color.refresh_text_color));
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }
}

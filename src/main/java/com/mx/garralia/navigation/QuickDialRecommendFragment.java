/*
 * Pages through a server list of recommended sites and lets the user add each one to quick dial or
 * take it out. loadNextPage starts a fetch of currentPage + 1 only when no fetch is running and no
 * empty page has been seen. refreshRecommendations shows the cached page file if there is one,
 * then asks the server, and ends with MSG_HIDE_PROGRESS, which clears fetching. parseContent hands
 * arrays to RecommendHandler as MSG_ITEMS_LOADED, and an empty array sets lastPage, which stops
 * paging. Row icons and marks load through tasks that check a view tag or a preference before
 * drawing.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.util.HashUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 0 of QuickDialAddActivity: the sites the server recommends, a page of them at a time
 * (RecommendFetchTask asks buildRequestUrl's address for a JSON array of items appname,
 * description, categorytitle, isnew, iscommend, icon, url). Each page is kept in a file, shown from
 * there first and replaced when the server's copy differs; the next page is asked for when the list
 * is scrolled to its end, until a page comes back empty. A tap on a site opens the bar under the
 * list, whose button adds the site to quick dial or takes it out (RecommendAddTask); the plus or
 * minus of each row (FavoriteToggleTask) is kept per address in the preferences "qd_rcmd".
 * RecommendHandler carries the results to the screen.
 */
public final class QuickDialRecommendFragment extends Fragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Payloads: MSG_ITEMS_LOADED carries a JSONArray and MSG_ICON_LOADED an Object[] of view and
     * bitmap; the other codes this class sends carry nothing.
     */
    static final int MSG_ITEMS_LOADED = 1;
    static final int MSG_ICON_LOADED = 2;
    static final int MSG_FAVORITE_TOGGLED = 3;
    static final int MSG_ADD_DONE = 4;
    static final int MSG_HIDE_PROGRESS = 5;
    static final int MSG_NOOP = 6;
    static final int MSG_LOAD_EMPTY = 7;
    static final int MSG_REFRESH_LIST = 8;
    static final int MSG_DELETE_DONE = 9;

    final RecommendHandler handler = new RecommendHandler(this);
    RecommendAdapter adapter;
    /** md5 of a site's address → whether it shows as in quick dial (FavoriteToggleTask). */
    SharedPreferences preferences;
    View loadingView;
    TextView loadingText;
    /** True while the bar under the list is open for the site at currentIndex. */
    boolean clickEnabled;
    /**
     * Set by onItemClick to the tapped position; -1 until a row is tapped.
     */
    int currentIndex = -1;

    private ListView listView;
    private View menu;
    private TextView menuTitle;
    private Button menuButton;
    /** The page files and the downloaded icons. */
    private File cacheDir;

    /** The last page whose items arrived, and the one being fetched. */
    private int currentPage;
    /**
     * Set to currentPage + 1 when a fetch starts. Only resetFetchState carries it into
     * currentPage, so a fetch that brings no items asks for the same page the next time.
     */
    private int fetchingPage;
    /**
     * Guards against overlapping fetches: loadNextPage sets it, and only hideLoadingState clears
     * it.
     */
    private boolean fetching;
    /**
     * Volatile because parseContent sets it on the fetch thread while loadNextPage and
     * hideProgress read it. Nothing in this class ever sets it back to false.
     */
    private volatile boolean lastPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences("qd_rcmd", Context.MODE_PRIVATE);
        // One directory holds both the page files and the icons. Icons are named by an md5 and
        // pages by page_<language>_<n>.json, so the two never share a name.
        cacheDir = new File(getActivity().getCacheDir(), "recommend");
        cacheDir.mkdirs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.quick_dial_recommend, container, false);
        loadingView = root.findViewById(R.id.quick_dial_recommend_progress);
        loadingText = (TextView) root.findViewById(R.id.quick_dial_recommend_text);
        menu = root.findViewById(R.id.quick_dial_recommend_menu);
        menuTitle = (TextView) root.findViewById(R.id.quick_dial_recommend_menu_title);
        menuButton = (Button) root.findViewById(R.id.quick_dial_recommend_menu_button);
        menuButton.setOnClickListener(new RecommendClickListener(this));
        adapter = new RecommendAdapter(this, (byte) 0);
        listView = (ListView) root.findViewById(R.id.quick_dial_recommend_list);
        listView.setEmptyView(root.findViewById(R.id.quick_dial_recommend_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // The first fetch starts here, because onScroll loads only once the list has rows.
        loadNextPage();
        return root;
    }

    /**
     * Coming back on screen, the rows read their plus or minus again: another page may have changed
     * it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            handler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    /**
     * Fills the template's placeholders: %dev% the device type (phone, tablet10), %apl% the app's
     * version, %country% and %lan% the locale's country and language, %page% the page (from 1).
     */
    static String buildRequestUrl(String template, int page) {
        // Each value is URI-encoded before it replaces its placeholder, while the page number goes
        // in as it is. A placeholder missing from the template is simply not replaced. Example: a
        // template ending in ?p=%page% with page 3 gives ?p=3.
        return template.replace("%dev%", Uri.encode(AppConfig.deviceType))
                .replace("%apl%", Uri.encode(AppConfig.versionName))
                .replace("%country%", Uri.encode(AppConfig.country))
                .replace("%lan%", Uri.encode(AppConfig.getLanguage()))
                .replace("%page%", String.valueOf(page));
    }

    /** Whether the list already has a site with the item's address. */
    static boolean containsItem(ArrayList<JSONObject> items, JSONObject item) {
        // optString returns the empty string for a missing url, so two items that both lack one
        // count as the same site.
        String url = item.optString("url");
        for (JSONObject each : items) {
            if (url.equals(each.optString("url"))) {
                return true;
            }
        }
        return false;
    }

    static void showToast(Activity activity, int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    // ----- paging

    /** Asks for the page after the last one that arrived, unless one is on its way or none is left. */
    private void loadNextPage() {
        // Example: after page 2 arrived, currentPage 2 and fetching false start a fetch of page 3.
        // Any call while that fetch runs, such as each onScroll at the end of the list, returns
        // here.
        if (fetching || lastPage) {
            return;
        }
        fetching = true;
        fetchingPage = currentPage + 1;
        MainThreadHandler.getInstance().execute(new RecommendRefreshTask(this));
    }

    /**
     * Off the main thread: shows the page's file when there is one (RecommendFileLoadTask, then
     * onFileLoaded asks the server), otherwise shows the loading state and asks the server. The
     * fetch ends with MSG_HIDE_PROGRESS, so one page is fetched at a time.
     */
    static void refreshRecommendations(QuickDialRecommendFragment f) {
        int page = f.fetchingPage;
        // The language is part of the name, so after a language switch the cached pages of the old
        // language are not shown; the page number keeps the pages apart.
        File file = new File(f.cacheDir, "page_" + AppConfig.getLanguage() + "_" + page + ".json");
        if (file.exists()) {
            // Run in place on this thread, so the hide message below is sent only after both the
            // file step and the server step have finished.
            new RecommendFileLoadTask(f, file, page).run();
        } else {
            // Posted to the handler because the loading views belong to the main thread; only a
            // page with no file shows the spinner.
            f.handler.post(new ShowLoadingTask(f));
            new RecommendFetchTask(f, page, file).run();
        }
        // Sent on both paths, whether items came or not, so fetching is cleared and paging can go
        // on.
        f.handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
    }

    /** The page's file is on screen; the server's copy replaces it if it differs. */
    void onFileLoaded(int page, File file) {
        new RecommendFetchTask(this, page, file).run();
    }

    /**
     * Takes a page's JSON array to the list. False when it holds no site (the last page was
     * passed) or is not an array; the caller then keeps no file of it.
     */
    boolean parseContent(String content) {
        JSONArray items;
        try {
            // JSONArray rejects the empty string with a JSONException, so a null answer takes the
            // load-empty path and not the last-page one.
            items = new JSONArray(content == null ? "" : content);
        } catch (JSONException e) {
            handler.sendEmptyMessage(MSG_LOAD_EMPTY);
            return false;
        }
        // An empty array marks the end: loadNextPage asks for nothing more, and hideProgress hides
        // the text even while the list is empty.
        if (items.length() == 0) {
            lastPage = true;
            return false;
        }
        handler.obtainMessage(MSG_ITEMS_LOADED, items).sendToTarget();
        return true;
    }

    /** The items of the page being fetched are in the list. */
    void resetFetchState() {
        // max keeps currentPage from going back. Example: currentPage 3 and fetchingPage 3 leave
        // it at 3.
        currentPage = Math.max(currentPage, fetchingPage);
    }

    /** The fetch has ended, with or without items; the next scroll to the end may ask again. */
    static void hideLoadingState(QuickDialRecommendFragment f) {
        f.fetching = false;
    }

    /**
     * The panel in place of the list loses its spinner; its text stays only while there is no site
     * and more may come (it then tells that loading failed, showEmptyView).
     */
    static void hideProgress(QuickDialRecommendFragment f) {
        hideLoadingState(f);
        f.loadingView.setVisibility(View.GONE);
        // Example: with no site yet and lastPage false, the text stays; once the list has a row or
        // the end is reached, it goes.
        if (f.lastPage || !f.adapter.isEmpty()) {
            f.loadingText.setVisibility(View.GONE);
        }
    }

    /** Nothing could be loaded: the panel in place of the list says so. */
    static void showEmptyView(QuickDialRecommendFragment f) {
        f.loadingText.setVisibility(View.VISIBLE);
        new HideLoadingTask(f).run();
    }

    static void refreshList(QuickDialRecommendFragment f) {
        f.adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 10 to 14 visible out of 15 give 10 + 5 >= 15, so the next page is asked
        // for. An empty list never starts a load from here.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }

    // The bar belongs to a row on screen, so scrolling closes it
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any start of scrolling, by touch or by fling, closes the bar and sets clickEnabled to
        // false.
        if (scrollState != SCROLL_STATE_IDLE) {
            collapseMenu(this);
        }
    }

    // ----- adding and removing

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentIndex = position;
        JSONObject item = adapter.getJsonObject(position);
        // The address is decoded the same way openItem decodes it, so the preference key read here
        // matches the one the toggle uses.
        String url = Uri.decode(item.optString("url"));
        menuTitle.setText(item.optString("appname"));
        // The key is the md5 of the decoded address. No entry reads as not in quick dial, so the
        // button offers Add.
        menuButton.setText(preferences.getBoolean(HashUtils.md5(url.getBytes()), false)
                ? R.string.quick_dial_recommend_remove : R.string.quick_dial_recommend_add);
        menu.setVisibility(View.VISIBLE);
        clickEnabled = true;
    }

    static void collapseMenu(QuickDialRecommendFragment f) {
        f.clickEnabled = false;
        f.menu.setVisibility(View.GONE);
    }

    /**
     * Adds the site at index to quick dial, or takes it out if it is there (RecommendAddTask), and
     * turns its row's plus or minus over.
     */
    void openItem(int index) {
        // Turns away an index that no longer fits the list, such as a currentIndex left from a
        // longer list.
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        JSONObject item = adapter.getJsonObject(index);
        String url = Uri.decode(item.optString("url"));
        AsyncQueue.getInstance().post(new RecommendAddTask(this, url, item.optString("appname"),
                item.optString("icon")));
        // getChildAt counts from the first visible row, so an index scrolled off screen gives null
        // and only the add task is posted.
        View row = listView.getChildAt(index - listView.getFirstVisiblePosition());
        if (row != null) {
            RecommendViewHolder holder = (RecommendViewHolder) row.getTag();
            AsyncQueue.getInstance().post(new FavoriteToggleTask(this, url, true, holder.favicon));
        }
    }

    // ----- icons

    /** Where the site icon at iconUrl is kept. */
    String iconPath(String iconUrl) {
        // Hashing the icon address gives a file name without slashes, and the same address always
        // maps to the same file.
        return new File(cacheDir, HashUtils.md5(iconUrl.getBytes())).getPath();
    }

    /**
     * Shows the site icon: from its file when it was downloaded, otherwise downloaded first
     * (FavIconUpdateTask). The view is tagged with the file, so that an icon arriving for a row
     * that has since shown another site is dropped.
     */
    static void loadIconInto(QuickDialRecommendFragment f, ImageView view, String iconUrl) {
        // The default icon is shown at once, so a reused row never shows the previous site's icon
        // while its own icon loads.
        view.setImageResource(R.drawable.default_favicon);
        if (TextUtils.isEmpty(iconUrl)) {
            // Clearing the tag makes any earlier load for this view fail its tag check and drop
            // its bitmap.
            view.setTag(null);
            return;
        }
        String path = f.iconPath(iconUrl);
        view.setTag(path);
        if (new File(path).exists()) {
            AsyncQueue.getInstance().post(new RecommendIconLoadTask(f, path, view));
        } else {
            MainThreadHandler.getInstance().execute(new FavIconUpdateTask(f, iconUrl, path, view));
        }
    }

    /** Off the main thread: decodes the icon file and sends it to the view. */
    static void loadRemoteIcon(QuickDialRecommendFragment f, String path, ImageView view) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The tag check runs after the decode, so if the row was bound to another site in the
        // meantime, the bitmap is dropped. A file that fails to decode gives null, and nothing is
        // sent.
        if (bitmap != null && path.equals(view.getTag())) {
            f.handler.obtainMessage(MSG_ICON_LOADED, new Object[] { view, bitmap }).sendToTarget();
        }
    }

    /** Shows whether the site is in quick dial. */
    static void loadFaviconInto(QuickDialRecommendFragment f, ImageView view, String url) {
        AsyncQueue.getInstance().post(new FavoriteToggleTask(f, url, false, view));
    }
}

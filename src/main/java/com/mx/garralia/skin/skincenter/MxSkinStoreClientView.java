/*
 * Shows the skin store as a list. Loading or reloading posts a SkinStoreLoadTask to AsyncQueue,
 * which fetches the list off the main thread and hands it back through handler to showSkins. The
 * adapter reads the skins list directly, so that list may change only on the main thread and must
 * be followed by notifyDataSetChanged, as showSkins does. A tap hands the row's record to
 * downloadSkin.
 */
package com.mx.garralia.skin.skincenter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.download.DownloadHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * mx://skstore, the skin store: the skins the store server lists (SkinStoreLoadTask), each with
 * its thumbnail and name. A tap records the skin in the diyskin table (source 1, not yet
 * downloaded) and downloads its package with visibility 4, so that DownloadReceiver unpacks it
 * next to its thumbnail and applies it when the download completes.
 */
public class MxSkinStoreClientView extends MxBrowserClientView implements AdapterView.OnItemClickListener {

    /** The store's list; its "thumbnail" and "url" are paths on the same server. */
    static final String STORE_URL = "http://skin.example/skin/list";

    final ArrayList<SkinRecord> skins = new ArrayList<SkinRecord>();

    final SkinStoreAdapter adapter;

    final ListView listView;

    /**
     * The handler is bound to the main looper, so SkinStoreLoadTask can post its result from the
     * queue's thread back to the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** The folder of the thumbnails and unpacked pictures, shared with the DIY skin. */
    final File skinDir;

    public MxSkinStoreClientView(MxActivity<?> activity, TabListener listener) {
        super(activity, listener);
        // This is the same folder as the DIY picker's crop output.
        skinDir = new File(activity.getFilesDir(), "skin");
        adapter = new SkinStoreAdapter(this);
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void doLoadUrl(String url) {
        // The url is not used. Every load starts a new task, so two loads in flight each end in
        // showSkins, and the one that finishes last wins.
        AsyncQueue.post(new SkinStoreLoadTask(this));
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.skin_store_title);
    }

    @Override
    public void reload() {
        AsyncQueue.post(new SkinStoreLoadTask(this));
    }

    /**
     * Shows the list that SkinStoreLoadTask read.
     */
    final void showSkins(ArrayList<SkinRecord> list) {
        // The list is filled in place rather than replaced, because the adapter reads this same
        // list through the view.
        skins.clear();
        skins.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes skins directly, since the list has no header or extra rows.
        downloadSkin(skins.get(position));
    }

    final void downloadSkin(SkinRecord skin) {
        // The url is the key. A skin tapped again is not inserted a second time, but its download
        // still starts again.
        if (!SkinDatabase.exists("url = ?", new String[]{skin.url})) {
            SkinDatabase.insert(skin.name, null, skin.thumbnailPath, skin.url, skin.thumbnailUrl, 1, false, 1);
        }
        showToastMessage(getContext().getString(R.string.skin_start_download));
        // The file name is the last segment of the url's path, so a path ending in skins/blue.zip
        // gives blue.zip. Uri returns null for this when the url has no path.
        DownloadHelper.startDownload(getActivity(), skin.url, Uri.parse(skin.url).getLastPathSegment(), 4, false);
    }
}

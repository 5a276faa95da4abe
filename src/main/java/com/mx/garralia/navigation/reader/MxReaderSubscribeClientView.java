/*
 * Builds the subscribe page from two cursors over the reader table. The category list is queried
 * once here, and the channel list starts on the first category and is queried again by
 * loadChannels when another category is chosen. subscribe and unsubscribe write the new status
 * straight to the table and also record the channel in changedChannels, the same map the channel
 * adapter is handed. onDeActive turns the channels left subscribed in that map into channel items
 * for ReaderManager, then empties it. Both cursors stay open while the page lives and are closed
 * in destory.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * mx://subscribe, the reader's channel list (the "add" tile of the reader page opens it): the
 * catalogue's categories on the left (CategoryAdapter), the channels of the chosen one on the
 * right (SubscribeChannelAdapter), each with a check box that subscribes or unsubscribes it in
 * the reader table. The channels subscribed here load their news when the page is left.
 */
public class MxReaderSubscribeClientView extends MxBrowserClientView {

    /** The channels changed on this page, by section id, with the status they were given. */
    final HashMap<String, ChannelInfo> changedChannels = new HashMap<String, ChannelInfo>();

    final CategoryAdapter categoryAdapter;
    final SubscribeChannelAdapter channelAdapter;

    private final ListView channelList;

    public MxReaderSubscribeClientView(MxActivity<?> activity, TabListener listener) {
        super(activity, listener);
        View.inflate(activity, R.layout.reader_subscribe, this);

        Cursor categories = NewsDbHelper.queryCategories();
        // An empty catalogue leaves the id as the empty string, and that id still goes to the
        // channel query and the adapter below.
        String categoryId = categories.moveToFirst()
                ? categories.getString(categories.getColumnIndex("section_id")) : "";
        categoryAdapter = new CategoryAdapter(this, activity, categories);
        ((ListView) findViewById(R.id.reader_subscribe_categories)).setAdapter(categoryAdapter);

        // The adapter keeps the category id; loadChannels replaces it through setSectionId when
        // another category is shown.
        channelAdapter = new SubscribeChannelAdapter(activity, NewsDbHelper.queryCategoryChannels(categoryId), categoryId);
        // The adapter is handed the live map that subscribe and unsubscribe fill.
        channelAdapter.setSubscribedMap(changedChannels);
        channelList = (ListView) findViewById(R.id.reader_subscribe_channels);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new SubscribeItemClickListener(this));
    }

    /**
     * Shows the channels of the category; a category newly chosen (changed) shows from its top,
     * a reload of the same one keeps the list where it is.
     */
    final void loadChannels(String sectionId, boolean changed) {
        String message = "load channels of " + sectionId + ",changed=" + changed;
        DebugLog.debug();
        channelAdapter.setSectionId(sectionId);
        // Each reload queries the table again, so a status written by subscribe or unsubscribe
        // shows in the refreshed rows.
        channelAdapter.changeCursor(NewsDbHelper.queryCategoryChannels(sectionId));
        if (changed) {
            // Only a newly chosen category jumps to its first row; a reload of the same one keeps
            // the scroll position.
            channelList.setSelection(0);
        }
    }

    final void subscribe(ChannelInfo channel) {
        // The status is set on the object as well as in the table because onDeActive reads the
        // in-memory status from changedChannels, not the table.
        channel.status = 1;
        NewsDbHelper.setChannelStatus(channel.sectionId, 1);
        // Keyed by section id, so only the last change counts: a subscribe followed by an
        // unsubscribe leaves status 0, and the channel is not loaded on leaving.
        changedChannels.put(channel.sectionId, channel);
    }

    final void unsubscribe(ChannelInfo channel) {
        channel.status = 0;
        NewsDbHelper.setChannelStatus(channel.sectionId, 0);
        changedChannels.put(channel.sectionId, channel);
    }

    /**
     * Leaving the page loads the news of the channels subscribed on it, as the reader page loads
     * its channels.
     */
    @Override
    public void onDeActive() {
        super.onDeActive();
        List<ChannelItem> items = Collections.synchronizedList(new ArrayList<ChannelItem>());
        for (ChannelInfo channel : changedChannels.values()) {
            // Channels whose last change here was an unsubscribe are skipped; only status 1 gets
            // its news loaded.
            if (channel.status == 1) {
                ChannelItem item = new ChannelItem();
                item.sectionId = channel.sectionId;
                item.title = channel.title;
                // A newly subscribed channel gets the position that ReaderConfig gives as default.
                item.position = ReaderConfig.getDefaultPosition();
                items.add(item);
            }
        }
        // Cleared so that leaving the page a second time does not schedule the same channels
        // again.
        changedChannels.clear();
        // Nothing is scheduled when no channel was left subscribed.
        if (items.size() > 0) {
            ReaderManager.getInstance(getContext()).scheduleChannelLoad(items);
        }
    }

    @Override
    public void destory() {
        super.destory();
        // Closed, not taken from the adapters: an icon fetch that ends later still requeries the
        // channel adapter's cursor (AdapterRefreshTask), and a closed cursor's requery does nothing.
        categoryAdapter.getCursor().close();
        channelAdapter.getCursor().close();
    }

    /**
     * The page is built from the database, so a url has nothing to load.
     */
    @Override
    protected void doLoadUrl(String url) {
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.reader_subscribe_title);
    }
}

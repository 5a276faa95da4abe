/*
 * Background job for one channel row. It fetches and stores the channel icon through
 * ReaderManager, caches the bitmap weakly under the section id, and then hands a refresh task to
 * the adapter's handler.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

import com.mx.garralia.util.DebugLog;

final class ChannelIconLoader implements Runnable {
    final SubscribeChannelAdapter adapter;
    private String iconUrl;
    private int itemId;
    private String sectionId;

    public ChannelIconLoader(SubscribeChannelAdapter adapter, int itemId, String sectionId, String iconUrl) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.sectionId = sectionId;
        this.iconUrl = iconUrl;
    }

    @Override
    public final void run() {
        String logTag = adapter.logTag;
        String message = "fetch channel icon for section : " + sectionId;
        DebugLog.info();

        BitmapDrawable localBitmapDrawable = ReaderManager.getInstance(adapter.context).saveIconBitmap(itemId, iconUrl);
        // A null result skips the cache, but the refresh below is still posted.
        if (localBitmapDrawable != null) {
            WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(localBitmapDrawable.getBitmap());
            adapter.iconCache.put(sectionId, weakReference);
        }
        // Posting through the adapter's handler runs the requery on the thread that built the
        // adapter.
        adapter.handler.post(new AdapterRefreshTask(this));
    }
}

/*
 * Applies the messages that IconLoadTask and IconDownloadTask post about one item, whose id they
 * put in arg1. Message 1 schedules an IconDownloadTask. Message 2 caches a decoded bitmap and
 * refreshes the list. Message 3 takes the item out of pendingTaskIds.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

final class IconCacheHandler extends Handler {
    final IconCache iconCache;
    final ReaderListAdapter adapter;

    IconCacheHandler(IconCache iconCache, ReaderListAdapter adapter) {
        this.iconCache = iconCache;
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        final int what = msg.what;
        final int itemId = msg.arg1;
        switch (what) {
            case 1: {
                final String old_icon_path = (String) msg.obj;
               
                // 如果缓存没有，自动下载
                MainThreadHandler.getInstance().execute(new IconDownloadTask(iconCache, itemId, old_icon_path));

                break;
            }
            case 2: {
                // 创建缓存
                Bitmap bitmap = (Bitmap) msg.obj;
                if (null != bitmap && null != iconCache.bitmapCache) {
                    SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
                    iconCache.bitmapCache.put(itemId, bitmapRef);
                    
                    // The requery reloads the rows and the notify rebinds them, so bindView calls
                    // getIcon again and now finds this bitmap.
                    iconCache.adapter.getCursor().requery();
                    iconCache.adapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                String log = "itemId:" + itemId + "\npool.size:" + iconCache.pendingTaskIds.size() + "\nhasItem:"
                        + iconCache.pendingTaskIds.contains(itemId);
                DebugLog.trace();

                // IconLoadTask posts this after its message 1 or 2 from the same thread, so a
                // bitmap from message 2 is already cached by the time this runs.
                iconCache.pendingTaskIds.remove(itemId);
                break;
            }
        }
    }
}

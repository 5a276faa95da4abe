/*
 * Keeps per-item thumbnail bitmaps for one ReaderListAdapter behind soft references and starts
 * background loads for misses. bindView calls getIcon, and a miss starts an IconLoadTask. Its
 * results come back as messages to IconCacheHandler, which fills bitmapCache and rebinds the list.
 * pendingTaskIds is shared with that handler so each item has at most one IconLoadTask running
 * until message 3 removes the id.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

final class IconCache {
    HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
    HashSet<Integer> pendingTaskIds;
    /**
     * Created in the constructor, so its messages are handled on the looper of the thread that
     * built this cache.
     */
    final Handler handler;
    String sectionType;
    final ReaderListAdapter adapter;

    public IconCache(ReaderListAdapter adapter, String sectionType) {
        this.adapter = adapter;
        this.pendingTaskIds = new HashSet<Integer>();
        this.sectionType = sectionType;
        this.handler = new IconCacheHandler(this, adapter);
        this.bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
    }
    
    public void clearCache() {
        DebugLog.debug();
        String p = "iconCache.size:" + bitmapCache.size();
        DebugLog.debug();

        int killed = 0;
        // The keys are item ids, and each one is handed to MainThreadHandler.cancelTask.
        for (int task : bitmapCache.keySet()) {
            // 取消对应条目的图标任务
            boolean result = MainThreadHandler.getInstance().cancelTask(task);
            if (result) {
                killed++;
            }
        }
        
        p = "killed tasks:" + killed;
        DebugLog.debug();

        bitmapCache.clear();
    }

    /**
     * Example for item 7 while the list is idle: with no entry, 7 joins pendingTaskIds, an
     * IconLoadTask starts and the logo is returned. A second call before the load ends finds only
     * the logo entry, sees 7 pending and starts nothing. Once message 2 stores the real bitmap,
     * the first branch returns it.
     */
    public Bitmap getIcon(int itemId, String sectionType) {
        SoftReference<Bitmap> cache;
        Bitmap bitmap = ReaderListAdapter.logoBitmap;
        cache = bitmapCache.get(itemId);
        
        String log = null;
        // An entry the collector has cleared, or one that still holds the logo placeholder, counts
        // as a miss.
        if (cache != null && cache.get() != null && ReaderListAdapter.logoBitmap != cache.get()) {
            log = "itemId:" + itemId + "\ncache ok, return cache";
            DebugLog.trace();
            
            return cache.get();
        } else {
            // While the list is busy nothing is queued or stored; the row gets its icon when
            // setListBusy(false) rebinds the list.
            if (ReaderListAdapter.listBusy) {
                log = "itemId:" + itemId + "\nlist busy, return LOGO and do nothing";
                DebugLog.trace();
                
            } else {
                log = "itemId:" + itemId + "\nnull cache, return LOGO and update cache";
                DebugLog.trace();
                
                log = "itemID:" + itemId + "\nmTaskIdPool.size()" + pendingTaskIds.size();
                DebugLog.debug();
                if (!pendingTaskIds.contains(itemId)) {
                    DebugLog.debug();
                    pendingTaskIds.add(itemId);
                    new IconLoadTask(this, sectionType).execute(itemId);
                } else {
                    DebugLog.debug();
                }
                // 使用软引用，允许图片对象被垃圾回收器回收
                cache = new SoftReference<Bitmap>(bitmap);
                // The stored value is the logo placeholder, which the check above still treats as
                // a miss.
                bitmapCache.put(itemId, cache);
            }
            bitmap = ReaderListAdapter.logoBitmap;
        }

        return bitmap;
    }
}

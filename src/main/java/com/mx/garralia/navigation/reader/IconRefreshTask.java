/*
 * Runs one refresh that ReaderManager.refreshWithCallback starts. It first queues channel loads
 * through reloadChannels and then syncs the category catalogue. When Wi-Fi is available, it
 * downloads the icon of every row from queryChannelIcons and stores it under that row's _id. Only
 * after all this does it clear the manager's refreshing flag, which lets a new refresh start, and
 * then it calls the optional callback.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;

import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

final class IconRefreshTask implements Runnable
{
    final ReaderManager owner;
    final ReaderCallback callback;
    
    IconRefreshTask(ReaderManager readerManager, ReaderCallback readerCallback)
    {
        this.owner = readerManager;
        this.callback = readerCallback;
    }
    
    public final void run(){
        DebugLog.debug();
        owner.reloadChannels();
        owner.syncCategories();        
        if (NetworkUtils.isWifiAvailable(owner.context)){
            Cursor iconCursor = NewsDbHelper.queryChannelIcons();
            try
            {
                while (iconCursor.moveToNext())
                {
                    String iconUrl = iconCursor.getString(iconCursor.getColumnIndex("icon_url"));
                    ReaderManager.saveIconBitmap(iconCursor.getInt(iconCursor.getColumnIndex("_id")), iconUrl);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }finally{
                if (iconCursor != null)
                    iconCursor.close();
            }
        }
        
        owner.refreshing = false;
        if (callback != null)
            callback.onDone();
        String log = "first time rate is " + ReaderStats.totalLength;
        DebugLog.trace();
    }
}

/*
 * Picks the preferred touch-icon URL if one was seen, or else the last one reported, and makes
 * sure a copy is in the local icon cache by downloading it only when the cache file is absent. It
 * then hands that file's path on so the shortcut can be added.
 */
package com.mx.garralia.webutil;

import android.os.Handler;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;

import java.io.File;

final class IconFetchTask
    implements Runnable
{

    final TouchIconChromeClient owner;

    IconFetchTask(TouchIconChromeClient touchiconchromeclient)
    {
        owner = touchiconchromeclient;
    }

    public final void run()
    {
        String s;
        String s1;
        Handler handler;
        if(owner.preferredIconUrl != null)
            s = owner.preferredIconUrl;
        else
            s = owner.touchIconUrl;
        // Cached icons are stored under a name hashed from their URL
        s1 = (new StringBuilder()).append(AppConfig.touchIconDir).append(File.separator).append(HashUtils.hash(s.getBytes())).toString();
        if(!(new File(s1)).exists())
        {
            DebugLog.debug();
            FileDownloader.download(s, s1, null);
        } else
        {
            DebugLog.debug();
        }
        // The shortcut step runs on the activity's main thread, and only after the download above
        // has returned.
        handler = new Handler(owner.activity.getMainLooper());
        handler.post(new IconShowTask(this, s1));
    }
}

/*
 * Adds the home-screen shortcut for the page once its icon file is cached, reading the page URL,
 * activity and title through the owning IconFetchTask's chrome client.
 */
package com.mx.garralia.webutil;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mx.garralia.util.DebugLog;

final class IconShowTask
    implements Runnable
{

    final IconFetchTask owner;
    final String iconPath;

    IconShowTask(IconFetchTask iconfetchtask, String s)
    {
        owner = iconfetchtask;
        iconPath = s;
    }

    public final void run()
    {
        String s;
        DebugLog.debug();
        s = owner.owner.activity.getClass().getName();
        String s1 = owner.owner.pageUrl;
        String s2;
        if(TextUtils.isEmpty(owner.owner.title))
            s2 = owner.owner.defaultTitle;
        else
            s2 = owner.owner.title;
        // decodeFile yields null if the download left no readable file, and that null is passed on
        // as the icon.
        NetworkUtils.addShortcut(owner.owner.activity, s, s1, s2, BitmapFactory.decodeFile(iconPath));
    }
}

/*
 * Scales a bitmap to the launcher's icon size and stores it as the icon extra of a shortcut
 * intent, so the intent carries the icon only after run has finished.
 */
package com.mx.garralia.webutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mx.garralia.AppConfig;

final class ShortcutIconTask implements Runnable
{

    final Context context;
    final Bitmap icon;
    final Intent intent;

    ShortcutIconTask(Context context1, Bitmap bitmap, Intent intent1)
    {
        context = context1;
        icon = bitmap;
        intent = intent1;
    }

    public final void run()
    {
        Bitmap bitmap;
        if(AppConfig.sdkVersion >= 11)
        {
            // getLauncherLargeIconSize exists only from API 11; older versions use the app icon
            // dimension in pixels, truncated to int, so both branches scale to a square.
            int i = ((ActivityManager)context.getSystemService("activity")).getLauncherLargeIconSize();
            bitmap = BitmapHelper.scale(icon, i, i);
        } else
        {
            int j = (int)context.getResources().getDimension(android.R.dimen.app_icon_size);
            bitmap = BitmapHelper.scale(icon, j, j);
        }
        intent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
    }
}

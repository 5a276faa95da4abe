/*
 * MxTask that IconCacheHandler schedules for message 1. It asks ReaderManager for the item's icon
 * path in the section, decodes that file and sends the bitmap back as message 2. If the file
 * cannot be decoded, the stored path is cleared and no message is sent.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;

final class IconDownloadTask extends MxTask {
    private int itemId;
    private String iconPath;
    final IconCache iconCache;

    public IconDownloadTask(IconCache iconCache, int itemId, String iconPath) {
        // The item id goes to MxTask as its first argument; IconCache.clearCache hands item ids to
        // cancelTask.
        super(itemId, true, true);
        this.iconCache = iconCache;
        this.itemId = itemId;
        this.iconPath = iconPath;
    }

    @Override
    protected void execute() {
        String log = "download icon id:" + itemId;
        DebugLog.debug();
        // The path passed to the constructor is replaced here by the one ReaderManager reports.
        iconPath = ReaderManager.getInstance(iconCache.adapter.context).getSectionIconPath(iconCache.sectionType,itemId);

        log = "download icon path:" + iconPath;
        DebugLog.debug();
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        // 图标文件无法解码
        if (null == bitmap) {
            // 清空记录的图标路径
            NewsDbHelper.updateChannelIconPath(iconCache.sectionType, itemId,"");
        } else {
            log = "bitmap:" + bitmap;
            DebugLog.debug();

            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = itemId;
            msg.obj = bitmap;
            iconCache.handler.sendMessage(msg);

            log = "icon_task_end:" + itemId + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
            DebugLog.debug();
        }
    }

    @Override
    protected void onFinished() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        super.onFinished();
    }

}

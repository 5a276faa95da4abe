/*
 * AsyncTask that reads one item's stored icon path from the database on a background thread and
 * reports to the IconCache handler. With no stored path it sends message 1, and with a decoded
 * bitmap it sends message 2. If decoding fails, it clears the path and sends neither. It then
 * sends message 3 so the id leaves pendingTaskIds, and it returns null with no result handling of
 * its own.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.mx.garralia.util.DebugLog;

final class IconLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
    final String sectionType;
    final IconCache iconCache;

    IconLoadTask(IconCache iconCache, String sectionType) {
        this.iconCache = iconCache;
        this.sectionType = sectionType;
    }

    @Override
    protected Bitmap doInBackground(Integer... ids) {
        return loadIconPath(ids);
    }

    private Bitmap loadIconPath(Integer... ids) {
        // Only the first id is used; IconCache.getIcon passes exactly one.
        int itemId = ids[0];

        String log = "\nicon_task_start:" + itemId + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
        DebugLog.debug();

        String path = "";
        Cursor c = NewsDbHelper.queryItem(sectionType, itemId);
        try {
            if (null != c && c.moveToFirst()) {
                // The index is ReaderListAdapter's static iconPathColumn, set from the adapter's
                // own cursor, so the queryItem cursor needs icon_path at that same position.
                path = c.getString(ReaderListAdapter.iconPathColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        log = "item_id:" + itemId;
        DebugLog.debug();

        log = "db icon path:" + path;
        DebugLog.debug();

        // 数据库中没有图标路径，交给下载任务
        if (TextUtils.isEmpty(path)) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = itemId;
            // The empty path rides along, but IconDownloadTask replaces it with the one
            // ReaderManager reports.
            msg.obj = path;
            iconCache.handler.sendMessage(msg);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // 图标文件无法解码
            if (null == bitmap) {
                // 清空记录的图标路径
                NewsDbHelper.updateChannelIconPath(sectionType, itemId,"");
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

        // Sent after message 1 or 2 from this thread, so the handler sees it last.
        Message endMsg = new Message();
        endMsg.what = 3;
        endMsg.arg1 = itemId;
        iconCache.handler.sendMessage(endMsg);

        return null;
    }
}

/*
 * Reads every stored channel row into a new view holder, decoding the thumbnail when the row has
 * image bytes. It then posts a task that replaces the shared id list and holder map with the
 * result and notifies the grid adapter. Holders keep the cursor's row order.
 * DataCenterReporter.channels is set to the same list object the view holds, not a copy, so it
 * follows later changes to that list.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;

import com.mx.garralia.statistics.DataCenterReporter;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

final class LoadItemsRunnable implements Runnable {
    final MxReaderQuickdialClientView clientView;

    LoadItemsRunnable(MxReaderQuickdialClientView clientView) {
        this.clientView = clientView;
    }

    /**
     * Builds the id list and holder map locally and swaps them into the shared statics only once
     * the whole cursor has been read, so a failure partway leaves the old data in place; the swap
     * runs on the main thread.
     */
    @Override
    public final void run() {
        clientView.prepareItemsLoad();
        // A null cursor skips the loop and posts an empty swap. The grid is then cleared, and
        // getCount returns 1 for the add tile alone.
        Cursor cursor = NewsDbHelper.queryChannels();
        QuickdialViewHolder viewhodler = null;
        try {
            ArrayList<String> idList = new ArrayList<String>();
            HashMap<String, QuickdialViewHolder> mapList = new HashMap<String, QuickdialViewHolder>();
            while (cursor != null && cursor.moveToNext()) {
                // 读取频道信息查询数据库
                String id = cursor.getString(cursor
                        .getColumnIndex("section_id"));
                byte[] img = cursor.getBlob(cursor
                        .getColumnIndex("show_img"));
                String name = cursor.getString(cursor
                        .getColumnIndex("title"));
                String short_name = cursor.getString(cursor
                        .getColumnIndex("show_title"));
                String parent_id = cursor.getString(cursor
                        .getColumnIndex("parent_id"));
                int position = cursor.getInt(cursor
                        .getColumnIndex("position"));
                int new_count = cursor.getInt(cursor
                        .getColumnIndex("unread_count"));

                // 将查询结果封装
                viewhodler = new QuickdialViewHolder(clientView, id);
                viewhodler.iconBytes = img;
                viewhodler.title = name;
                viewhodler.showTitle = short_name;
                // Length is 0 when the row has no image blob, and the check below uses that to
                // skip decoding.
                viewhodler.iconLength = img != null ? img.length : 0;
                viewhodler.parentId = parent_id;
                viewhodler.position = position;
                viewhodler.unreadCount = new_count;

                // 如果长度为0，则说明本地没有icon，不加载
                if (viewhodler.iconLength != 0) {
                    // The drawable is decoded here, so getView can set iconDrawable directly.
                    viewhodler.iconDrawable = NetworkUtils.bytesToDrawable(viewhodler.iconBytes);
                }

                // 将结果加入全局map
                idList.add(id);
                // A duplicate section id adds a second list entry, but the HashMap keeps only the
                // later holder.
                mapList.put(id, viewhodler);
            }

            // 赋予全局变量初始值: on the main thread, where the grid reads them, and told at once
            clientView.handler.post(new Runnable() {
                @Override
                public void run() {
                    MxReaderQuickdialClientView.sectionIds.clear();
                    MxReaderQuickdialClientView.viewHolders.clear();

                    MxReaderQuickdialClientView.sectionIds.addAll(idList);
                    MxReaderQuickdialClientView.viewHolders.putAll(mapList);
                    clientView.adapter.notifyDataSetChanged();
                }
            });
            // This line runs before the posted swap. Since it stores the list reference rather
            // than its contents, the reporter still sees the ids once the swap runs.
            DataCenterReporter.channels = MxReaderQuickdialClientView.sectionIds;

        } catch (Exception e) {
            // A caught failure is only logged. Nothing is posted and the adapter is not notified.
            String message = "" + e.getMessage();
            DebugLog.error();
        } finally {
            // The cursor is closed on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    

}

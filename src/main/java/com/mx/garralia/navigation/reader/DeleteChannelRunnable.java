/*
 * Saves a channel deletion already made in memory by DeleteClickListener. It removes the channel
 * from the news database and writes each remaining holder's index in the shared id list back as
 * its stored position. It then refreshes the carousel so its order follows the grid.
 */
package com.mx.garralia.navigation.reader;

import com.mx.garralia.navigation.CarouselManager;
import com.mx.garralia.util.DebugLog;

final class DeleteChannelRunnable implements Runnable {
    final String sectionId;
    final DeleteClickListener listener;

    DeleteChannelRunnable(DeleteClickListener listener, String _key) {
        this.listener = listener;
        sectionId = _key;
    }

    @Override
    public final void run() {
        // 删除数据库中的内容
        NewsDbHelper.deleteChannel(sectionId);

        for (int i = 0; i < MxReaderQuickdialClientView.sectionIds.size(); i++) {
            String id = MxReaderQuickdialClientView.sectionIds.get(i);
            QuickdialViewHolder viewhodler = MxReaderQuickdialClientView.viewHolders.get(id);
            // Ids with no holder are skipped, so their stored position stays as it was.
            if (viewhodler == null) {
                continue;
            }
            String message = "update position: name="
                    + viewhodler.title + " index=" + i;
            DebugLog.verbose();
            // The list index becomes the stored position. For example, after deleting the second
            // of three ids, the former third is written as 1.
            viewhodler.position = i;
            NewsDbHelper.updatePosition(id, viewhodler.position);
        }

        // 排序有了改变，carousel的顺序也要改变
        CarouselManager.getInstance().refresh();
    }
}

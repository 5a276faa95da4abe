/*
 * Writes each holder's position to the news database, following the order of the shared id list.
 * QuickdialDragCallback posts it after each reorder.
 */
package com.mx.garralia.navigation.reader;

import com.mx.garralia.util.DebugLog;

final class SaveOrderRunnable implements Runnable {
    final QuickdialDragCallback callback;

    SaveOrderRunnable(QuickdialDragCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        for (int i = 0; i < MxReaderQuickdialClientView.sectionIds.size(); i++) {
            String id = MxReaderQuickdialClientView.sectionIds.get(i);
            QuickdialViewHolder viewhodler = MxReaderQuickdialClientView.viewHolders.get(id);
            String message = "update position: name=" + viewhodler.title
                    + " index=" + i;
            DebugLog.verbose();
            // It writes the holder's position field, which the drag callback set to the list
            // index. Every id needs a holder, because the result of get is used without a null
            // check.
            NewsDbHelper.updatePosition(id, viewhodler.position);
        }
    }
}

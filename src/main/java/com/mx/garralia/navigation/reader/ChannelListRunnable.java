/*
 * Creates a view holder for each channel and stores it in the shared holder map under the
 * channel's section id. It then hands the whole list to the reader manager, which schedules
 * loading.
 */
package com.mx.garralia.navigation.reader;

import com.mx.garralia.util.DebugLog;

import java.util.List;

final class ChannelListRunnable implements Runnable {
    final List<ChannelItem> channels;
    final MxReaderQuickdialClientView clientView;

    ChannelListRunnable(MxReaderQuickdialClientView clientView, List<ChannelItem> list) {
        this.clientView = clientView;
        channels = list;
    }

    @Override
    public final void run() {
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem item = channels.get(i);
            QuickdialViewHolder viewhodler = clientView.createViewHodler(item.sectionId);
            MxReaderQuickdialClientView.viewHolders.put(item.sectionId, viewhodler);
        }
        String message = "list size =" + channels.size();
        DebugLog.verbose();
        // Scheduling comes after the loop, so every channel's holder is already in the map when
        // loading is requested.
        ReaderManager.getInstance(
                clientView.getContext()).scheduleChannelLoad(channels);
    }
}

/*
 * Toggles a channel's subscription when its row is tapped. It then reloads the channel list for
 * the section currently shown and flags the carousel data as changed.
 */
package com.mx.garralia.navigation.reader;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.navigation.CarouselManager;
import com.mx.garralia.util.DebugLog;

final class SubscribeItemClickListener implements AdapterView.OnItemClickListener {
    final MxReaderSubscribeClientView owner;

    SubscribeItemClickListener(MxReaderSubscribeClientView view) {
        owner = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View paramView, int position, long id) {
        ChannelViewHolder localChannelViewHolder = (ChannelViewHolder) paramView.getTag();
        // Rows that were never bound have no holder and are ignored.
        if (localChannelViewHolder != null) {
            String str = "subscribe channel " + localChannelViewHolder.data.title;
            DebugLog.info();
            // Status 0 subscribes; any other value unsubscribes. The status is the one stored at
            // bind time, after the subscribed-map override.
            if (localChannelViewHolder.data.status == 0) {
                owner.subscribe(localChannelViewHolder.data);
            } else if (owner.changedChannels.containsKey(localChannelViewHolder.data.sectionId)) {
                owner.unsubscribe(owner.changedChannels.get(localChannelViewHolder.data.sectionId));
                owner.changedChannels.remove(localChannelViewHolder.data.sectionId);
            } else {
                owner.unsubscribe(localChannelViewHolder.data);
            }
            // The reload uses the section id the channel adapter currently shows.
            owner.loadChannels(owner.channelAdapter.getSectionId(), false);
            CarouselManager.getInstance().setDataChanged(true);
        }
    }
}

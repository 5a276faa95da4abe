/*
 * A worker that takes ChannelItem entries from a shared list and loads each one through
 * ReaderManager.loadChannel until the list is empty. Several workers can share one list. Each item
 * is removed under the list's lock, so only one worker loads it. The size is checked again inside
 * the lock because another worker may already have taken the last item.
 */
package com.mx.garralia.navigation.reader;

import java.util.List;

final class ChannelLoadTask implements Runnable
{
    final ReaderManager owner;
    final List items;
    
    ChannelLoadTask(ReaderManager readerManager, List channelItems)
    {
        this.owner = readerManager;
        this.items = channelItems;
    }
    
    public final void run()
    {
        while (true)
        {
            if (items.size() <= 0)
                return;

            ChannelItem channelItem = null;
            synchronized (items)
            {
                if (items.size() > 0)
                    channelItem = (ChannelItem)items.remove(0);
            }
            if (channelItem != null)
                owner.loadChannel(channelItem.sectionId, channelItem.position, channelItem.unreadCount, channelItem.type, channelItem.enabled);
        }
    }
}

/*
 * Holds the state of one channel tile. The two final fields tie it to its client view and channel
 * for its whole life, while the public fields are rewritten each time the channel's data is read
 * again.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.drawable.Drawable;

/**
 * What one channel tile of the reader page shows (MxReaderQuickdialClientView.viewHolders): the
 * channel's name, the title and picture of its head news, its parent for the fallback icon, its
 * place and its unread count. needsFlip is set when a new picture came, so the tile flips to it once.
 */
final class QuickdialViewHolder {
    /**
     * Fixed at construction, so a tile that moves to another channel needs a new holder.
     */
    final MxReaderQuickdialClientView clientView;
    final String sectionId;

    /** The channel's name. */
    public String title;
    /** The title of the channel's head news. */
    public String showTitle;
    /** The head news picture as stored, and its length (0 when there is none). */
    public byte[] iconBytes;
    public int iconLength;
    public Drawable iconDrawable;
    /** Shown instead of the parent's icon when set. */
    public Drawable customIcon;
    public String parentId;
    public int position;
    public int unreadCount;
    public boolean needsFlip;

    QuickdialViewHolder(MxReaderQuickdialClientView clientView, String sectionId) {
        this.clientView = clientView;
        this.sectionId = sectionId;
    }
}

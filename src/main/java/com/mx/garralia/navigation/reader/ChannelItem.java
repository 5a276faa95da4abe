/*
 * Holder for one pending channel load, which ChannelLoadTask passes to ReaderManager.loadChannel.
 */
package com.mx.garralia.navigation.reader;

public final class ChannelItem
{
    int position = 0;
    int unreadCount = 0;
    boolean enabled = true;
    String sectionId;
    String type = "top";
    String title;
    float sortWeight = -1.0F;
}

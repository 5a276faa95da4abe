/*
 * Callbacks ReaderManager fires when the channel list changes and when channel loads start and
 * finish.
 */
package com.mx.garralia.navigation.reader;

public abstract interface ReaderUpdateListener
{
    public abstract void onChannelLoaded(String sectionId, int count, boolean success);

    public abstract void onChannelLoading(String sectionId);

    public abstract void onListUpdated();
}

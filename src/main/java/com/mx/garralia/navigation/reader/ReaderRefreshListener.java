/*
 * A single callback with no arguments, so listeners reread whatever counts they show.
 */
package com.mx.garralia.navigation.reader;

/**
 * Told when a channel has loaded its news (ReaderManager.fetchChannel), so a page that shows the
 * reader's counts refreshes them.
 */
public abstract interface ReaderRefreshListener
{
    public abstract void onRefresh();
}

/*
 * Holds, for the whole process, two entry points that queue background refreshes. syncQuickDials
 * posts a QuickDialInitTask to AsyncQueue. checkUpdate does the same and then, only when reader
 * mode is on, asks the reader manager to refresh. No state is kept besides the single instance.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Context;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.navigation.reader.ReaderManager;
import com.mx.garralia.navigation.reader.ReaderModeManager;

/**
 * Brings the home page data up to date after start: the quick dials from the server resource and,
 * when the reader is on, the reader channels.
 */
public final class NavigationUpdater {
    private static NavigationUpdater instance;

    private NavigationUpdater() {
    }

    /**
     * One updater for the process; the activity is only the caller's and is not kept.
     */
    public static synchronized NavigationUpdater getInstance(Activity activity) {
        // Synchronized, so callers at the same moment still get one instance; the activity
        // argument is not used.
        if (instance == null) {
            instance = new NavigationUpdater();
        }
        return instance;
    }

    /**
     * Queues the quick dial sync, which compares the resource version with the stored one and
     * merges only when it changed, then refreshes the reader catalogue and channels.
     */
    public void checkUpdate(Context context) {
        syncQuickDials(context);
        if (ReaderModeManager.isEnabled(context)) {
            ReaderManager.getInstance(context).refresh();
        }
    }

    /**
     * Queues the quick dial sync alone; the server config's arrival asks for it, as the resource
     * it compares with may come after the start's sync.
     */
    public void syncQuickDials(Context context) {
        // Each call queues a new task; repeated calls are not merged here.
        AsyncQueue.getInstance().post(new QuickDialInitTask(QuickDialManager.getInstance(), context));
    }
}

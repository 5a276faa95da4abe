/*
 * A process-wide singleton, created lazily under the class lock. Every method is synchronized, so
 * the attached and pending flags always change together. Refreshes reach the home views only
 * through QuickDialDao.broadcastUpdate with the type "carousel".
 */
package com.mx.garralia.navigation;

import android.app.Activity;

/**
 * Tells the home views that the quick dial carousels changed, so they load them again. A refresh
 * asked for before the main screen is up waits until the screen attaches.
 */
public final class CarouselManager {
    private static CarouselManager instance;
    private boolean attached = false;
    private boolean pending = false;

    private CarouselManager() {
    }

    public static synchronized CarouselManager getInstance() {
        if (instance == null) {
            instance = new CarouselManager();
        }
        return instance;
    }

    /**
     * Called once the main screen is ready; delivers a refresh that came before it.
     */
    public synchronized void attach(Activity activity) {
        // A null activity marks the screen as detached again, so later refreshes are held until
        // the next attach.
        attached = activity != null;
        if (attached && pending) {
            pending = false;
            QuickDialDao.broadcastUpdate("carousel");
        }
    }

    /**
     * Called when the reader's channels were subscribed or unsubscribed: with true, the home
     * views load the carousels again, as refresh does.
     */
    public synchronized void setDataChanged(boolean changed) {
        if (changed) {
            refresh();
        }
    }

    /**
     * Sends the quick dial update broadcast with type "carousel".
     */
    public synchronized void refresh() {
        if (!attached) {
            // Any number of refreshes before attach collapse into the single broadcast that attach
            // sends.
            pending = true;
            return;
        }
        QuickDialDao.broadcastUpdate("carousel");
    }
}

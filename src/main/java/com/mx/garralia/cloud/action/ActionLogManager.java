/*
 * Hands out one shared instance, created on the first call under the class lock; report accepts an
 * ActionLog and returns without doing anything with it.
 */
package com.mx.garralia.cloud.action;

import android.content.Context;

/**
 * Takes the action logs of pushed actions. The push service these logs were for is not part of
 * this build, so a report is not sent anywhere.
 */
public final class ActionLogManager {
    private static ActionLogManager instance;

    private ActionLogManager() {
    }

    /**
     * The context is neither kept nor used, so every caller gets the same instance whatever
     * context it passes.
     */
    public static synchronized ActionLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new ActionLogManager();
        }
        return instance;
    }

    public void report(ActionLog actionLog) {
    }
}

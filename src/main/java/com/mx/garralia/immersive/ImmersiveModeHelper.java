/*
 * A process-wide holder for one flag: the first getInstance call creates the instance under the
 * class lock, and setEnabled, or a direct write to enabled, changes the value on that shared
 * instance.
 */
package com.mx.garralia.immersive;

/**
 * Holds the KitKat immersive mode setting (pref "enable_kitkat_immersive_mode"): while it is
 * on, the browser screen hides the system bars.
 */
public final class ImmersiveModeHelper {

    private static ImmersiveModeHelper instance = null;

    public boolean enabled = false;

    private ImmersiveModeHelper() {
    }

    public static synchronized ImmersiveModeHelper getInstance() {
        if (instance == null) {
            instance = new ImmersiveModeHelper();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

package com.mx.garralia;

/**
 * The app's configuration: device, build and server values that the whole app reads.
 */
public final class AppConfig {

    private static AppConfig instance = null;

    public boolean debugMode = false;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}

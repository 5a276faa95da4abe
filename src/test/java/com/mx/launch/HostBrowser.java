package com.mx.launch;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.MxBrowser;

import java.lang.reflect.Field;

/**
 * The host's part: Robolectric starts a new app for each test in one process, so the statics of
 * the last test's app live on (its async queue's looper has ended, the reader's manager holds the
 * old app, the quick dial toast handler may sit on an ended looper, an offline download that the
 * app's end cut short still counts as running). This app drops them first, as
 * a new process would start without them. Named in src/test/resources/robolectric.properties.
 */
public class HostBrowser extends MxBrowser {

    @Override
    public void onCreate() {
        String[][] statics = { { "com.mx.braretro.AsyncQueue", "instance" },
                { "com.mx.garralia.navigation.reader.ReaderManager", "instance" },
                { "com.mx.garralia.navigation.QuickDialDao", "handler" } };
        try {
            for (String[] name : statics) {
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field running = Class.forName("com.mx.garralia.navigation.reader.RssOfflineDownloadTask")
                    .getDeclaredField("running");
            running.setAccessible(true);
            running.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AsyncQueue.getInstance();
        super.onCreate();
    }
}

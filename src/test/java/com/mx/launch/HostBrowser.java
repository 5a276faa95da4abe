/*
 * Clears, by reflection, the static singletons and flags the previous test's app left behind,
 * before the app's own onCreate runs, and points the surviving LocalBroadcastManager at this
 * application. It then parks the async queue behind a task that waits on a latch, calls
 * super.onCreate, and releases the latch, so queued work resumes only after the app's setup.
 */
package com.mx.launch;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.MxBrowser;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part: Robolectric starts a new app for each test in one process, so the statics of
 * the last test's app live on: its async queue's looper has ended; the reader's manager, the
 * cloud's sign-in state, manager, transfers and contacts and the bookmark sync hold the old app
 * or listen on its ended broadcast manager; the local broadcast manager, which keeps its receivers,
 * hands them the old app; the user agent's site list would be loaded again on top of the old one and the reader's
 * records and the news read this session would go on from the old ones;
 * the quick dial toast handler may sit on an ended looper; an offline download that the app's end
 * cut short still counts as running. This app drops them first, as a new process would start
 * without them, and gives the broadcast manager this app. The last app's start work on the async
 * task pool (ExtraInitRunnable) may still queue its quick dial sync on this app's async queue; the
 * queue holds it until this app's onCreate has registered the databases, as no task of a new
 * process runs before that. Named in src/test/resources/robolectric.properties.
 */
public class HostBrowser extends MxBrowser {

    @Override
    public void onCreate() {
        // Each pair names a class and one of its static fields, which is set to null. A wrong name
        // throws, and the wrapper below turns that into a failed app start.
        String[][] statics = { { "com.mx.braretro.AsyncQueue", "instance" },
                { "com.mx.garralia.navigation.reader.ReaderManager", "instance" },
                { "com.mx.garralia.navigation.QuickDialDao", "handler" },
                { "com.mx.garralia.cloud.LoginState", "instance" },
                { "com.mx.garralia.cloud.CloudManager", "instance" },
                { "com.mx.garralia.bookmark.BookmarkSync", "instance" },
                { "com.mx.garralia.cloud.MxDataTransfer", "instance" },
                { "com.mx.garralia.cloud.ContactRepository", "instance" },
                { "com.mx.garralia.UserAgentManager", "instance" },
                { "com.mx.garralia.statistics.ReaderStatManager", "instance" } };
        try {
            for (String[] name : statics) {
                // getDeclaredField finds only fields declared on that exact class, not inherited
                // ones.
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field broadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // mInstance is read without creating a manager; when no earlier app made one, there is
            // nothing to repoint.
            if (broadcasts.get(null) != null) {
                Field appContext = broadcasts.getType().getDeclaredField("mAppContext");
                appContext.setAccessible(true);
                // The existing manager object is kept and only its context is swapped, so code
                // already holding that object now works with this app.
                appContext.set(broadcasts.get(null), this);
            }
            Class<?> store = Class.forName("com.mx.garralia.navigation.reader.ReadedNewsStore");
            Field storeInstance = store.getDeclaredField("instance");
            storeInstance.setAccessible(true);
            Field readNews = store.getDeclaredField("newsItems");
            readNews.setAccessible(true);
            ((java.util.Collection<?>) readNews.get(storeInstance.get(null))).clear();
            Field running = Class.forName("com.mx.garralia.navigation.reader.RssOfflineDownloadTask")
                    .getDeclaredField("running");
            running.setAccessible(true);
            // running is static, so setBoolean with a null target clears it for the class.
            running.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure stops the app from starting instead of letting it run with
            // old state.
            throw new IllegalStateException(e);
        }
        final CountDownLatch created = new CountDownLatch(1);
        // Builds the queue afresh after its instance field was cleared above, before anything is
        // posted to it.
        AsyncQueue.getInstance();
        // Posted at the front, so it runs ahead of anything already queued, including work from
        // the last app; the queue's thread then blocks in await.
        AsyncQueue.postAtFront(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 30-second limit keeps the queue from hanging for good if onCreate throws
                    // before countDown.
                    created.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        super.onCreate();
        // Released only after super.onCreate has returned, which is what keeps queued tasks behind
        // the database setup.
        created.countDown();
    }
}

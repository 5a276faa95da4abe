/*
 * Checks under Robolectric how ActionBroadcastManager routes actions to listeners registered per
 * action name. One global send must reach every listener of its action exactly once, two sends of
 * a system action must be delivered only once, and a listener that was unregistered must get
 * nothing. Each test drains the main looper after sending, so that any delivery queued there runs
 * before the counts are read.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Records every delivered action in the order it arrives, so the size of the list shows how
     * many times the listener was called.
     */
    static final class Recorder implements ActionReceiver {
        final List<String> actions = new ArrayList<String>();

        @Override
        public void onReceiveAction(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    }

    private ActionBroadcastManager manager;

    @Before
    public void setUp() {
        // getInstance hands back a shared manager, so it is initialized again with the Robolectric
        // application before each test.
        manager = ActionBroadcastManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void actionBroadcastReachesItsReceivers() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Two listeners share the same action, and a single send must give each of them exactly
        // one call.
        manager.registerListener("com.mx.action.skin.changed", first);
        manager.registerListener("com.mx.action.skin.changed", second);

        manager.sendGlobalBroadcast(new Intent("com.mx.action.skin.changed"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, first.actions.size());
        assertEquals(1, second.actions.size());
    }

    @Test
    public void otherActionsGoThroughTheSystem() {
        Recorder recorder = new Recorder();
        manager.registerListener("android.intent.action.TIME_TICK", recorder);

        // The same action is sent once globally and once locally, yet only one delivery is
        // expected, so only one of the two paths reaches this listener.
        manager.sendGlobalBroadcast(new Intent("android.intent.action.TIME_TICK"));
        manager.sendLocalBroadcast(new Intent("android.intent.action.TIME_TICK"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, recorder.actions.size());
    }

    @Test
    public void unregisteredReceiverHearsNothing() {
        Recorder recorder = new Recorder();
        manager.registerListener("com.mx.garralia.OPEN_IN_NEW", recorder);
        // Unregistering takes only the listener and removes it from the action it was registered
        // under.
        manager.unregisterListener(recorder);

        manager.sendGlobalBroadcast(new Intent("com.mx.garralia.OPEN_IN_NEW"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, recorder.actions.size());
    }
}

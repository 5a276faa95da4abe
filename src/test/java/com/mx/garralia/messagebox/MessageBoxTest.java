/*
 * Checks the close counting MessageBoxHelper keeps in BrowserPreferences. With a last-shown time
 * of now, three closes through the listener stop canShowMessage and record the message version. A
 * last-shown time more than 30 days back lets the box show again with the count at 0, and a close
 * followed by a dismissal leaves the count at 0.
 */
package com.mx.garralia.messagebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mx.garralia.preferences.BrowserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The close bookkeeping of the server's message box: three closes hold it back for 30 days, and
 * acting on it resets the count.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    @Test
    public void threeClosesHoldTheBoxBackForThirtyDaysAndActingOnItResets() {
        BrowserPreferences prefs = BrowserPreferences.getInstance();
        // The version set before the listener is created is the one found under
        // key_last_fmsg_version after the third close.
        prefs.putString("fmsg_version", "7");
        MessageBoxCloseCallback callback = MessageBoxHelper.getInstance().createCloseListener();
        prefs.putLong("key_last_show_msg_time", System.currentTimeMillis());
        for (int i = 0; i < 3; i++) {
            assertTrue(MessageBoxHelper.canShowMessage());
            callback.onClosed();
        }
        assertFalse(MessageBoxHelper.canShowMessage());
        assertEquals("7", prefs.getString("key_last_fmsg_version", ""));

        // 31 days in milliseconds puts the last showing past the 30-day hold.
        prefs.putLong("key_last_show_msg_time", System.currentTimeMillis() - 31 * 86400000L);
        assertTrue(MessageBoxHelper.canShowMessage());
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, prefs.getInt("key_click_close_btn_times", -1));

        callback.onClosed();
        // After a close and then a dismissal the count is still 0, where the 30-day check left it.
        callback.onDismissed();
        assertEquals(0, prefs.getInt("key_click_close_btn_times", -1));
    }
}

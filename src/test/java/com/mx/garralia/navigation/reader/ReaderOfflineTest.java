/*
 * Schedules the reader's offline download with the device on Wi-Fi, then waits until every item of
 * channel "3" has its full text stored.
 */
package com.mx.garralia.navigation.reader;

import android.database.Cursor;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.navigation.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader's offline download over Wi-Fi (a class of its own, so the downloads it starts stay
 * out of the other reader tests' process).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderOfflineTest {

    private MxBrowserActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        activity = ReaderTest.startWithChannels();
    }

    @Test
    public void theOfflineDownloadFetchesTheSubscribedChannelsFullNewsOverWifi() throws Exception {
        // The device is on Wi-Fi before the download is scheduled, because this test covers the
        // download over Wi-Fi.
        TestSupport.onWifi();
        // The channels' lists are in (set-up); the download gives their items the full text.
        ReaderManager.getInstance(activity).scheduleOfflineDownload();
        // Counts the rows of channel "3" with info_type 2 and closes the cursor on every poll; the
        // count reaches 12 once every item listed in set-up has its full text.
        TestSupport.waitFor(() -> {
            Cursor full = NewsDbHelper.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM reader_item WHERE section_id = ? AND info_type = 2", new String[] { "3" });
            full.moveToFirst();
            int count = full.getInt(0);
            full.close();
            return count == 12;
        });
    }
}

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
        System.setProperty("mx.server", "http://127.0.0.1:" + com.mx.server.ReplacementServer.start(0));
    }

    @Before
    public void setUp() throws Exception {
        activity = ReaderTest.startWithCatalogue();
    }

    @Test
    public void theOfflineDownloadFetchesTheSubscribedChannelsFullNewsOverWifi() throws Exception {
        TestSupport.onWifi();
        // The channels' lists first, as the reader page's refresh loads them once the catalogue is
        // in; the download then gives their items the full text.
        ReaderManager.getInstance(activity).reloadChannels();
        TestSupport.waitFor(() -> NewsDbHelper.getNewsList("3").size() == 12);
        ReaderManager.getInstance(activity).scheduleOfflineDownload();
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

/*
 * Checks a download from a page's request to a finished file, and the downloads screen's row click
 * that toggles pause and resume, against a server started on a free port. Each test gets a new
 * browser activity and a fresh temp download folder, and rows are read straight from the download
 * content provider. transfer() runs DownloadService once and polls until the row reaches status
 * 200. The pause test inserts a half-written row by hand, so resuming from a saved byte count is
 * checked without a real interruption.
 */
package com.mx.garralia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A download from a page to a finished file, and the downloads screen's pause, resume and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The port the server chose when started with 0, shared by every test for building download
     * addresses.
     */
    private static int port;
    /**
     * Recreated before each test; it supplies the content resolver for all provider queries.
     */
    private MxBrowserActivity activity;
    private File dir;

    /**
     * Reads the bytes the server sends for sample.txt, fresh on each call.
     */
    private static byte[] sample() throws Exception {
        return Files.readAllBytes(new File("stubs/com/mx/server/data/download/sample.txt").toPath());
    }

    /** Status, current bytes and total bytes of the row, or null when it is gone. */
    private long[] row(Uri uri) {
        Cursor c = activity.getContentResolver().query(uri, new String[] { "status", "current_bytes", "total_bytes" },
                null, null, null);
        // The status is read as an int and stored alongside the two byte counts in one long array.
        // A deleted row gives null, which the cancel check relies on.
        long[] row = c.moveToFirst() ? new long[] { c.getInt(0), c.getLong(1), c.getLong(2) } : null;
        c.close();
        return row;
    }

    private void transfer(Uri uri) throws Exception {
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // row() must not return null here, because its result is indexed directly on every poll.
        TestSupport.waitFor(() -> row(uri)[0] == 200);
    }

    /** Sets the row to paused with the values given, then resumes it from the downloads screen. */
    private void resume(DownloadActivity screen, Uri uri, ContentValues paused) throws Exception {
        // The update goes through the provider, and the idle that follows lets the screen take in
        // the paused status before the click resumes the row.
        activity.getContentResolver().update(uri, paused, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        screen.getListView().performItemClick(null, 0, ContentUris.parseId(uri));
        transfer(uri);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which is then published as the mx.server
        // property before any activity is built.
        port = com.mx.server.ReplacementServer.start(0);
        System.setProperty("mx.server", "http://127.0.0.1:" + port);
    }

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("downloads").toFile();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        activity = Robolectric.buildActivity(MxBrowserActivity.class, view).setup().get();
        // The folder is set after the activity is up, so the download lands in this test's own
        // directory.
        AppConfig.downloadDir = dir.getPath() + "/";
    }

    @Test
    public void aPageDownloadIsNamedByItsDispositionAndCompletesIntoTheDownloadFolder() throws Exception {
        String url = "http://127.0.0.1:" + port + "/download/get?file=sample.txt";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String disposition = connection.getHeaderField("Content-Disposition");
        long length = connection.getContentLengthLong();
        connection.disconnect();
        // The name sample.txt comes from the Content-Disposition header. With no header, as in the
        // second check, the name falls back to the address's last path segment, notes.txt.
        assertEquals("sample.txt", FileNameGuesser.guessFileName(url, disposition, "text/plain"));
        assertEquals("notes.txt", FileNameGuesser.guessFileName("http://h.example/download/notes.txt", null, "text/plain"));

        ((MxWebClientView) activity.getViewManager().getActiveClient()).downloadStart(url, "UA", disposition,
                "text/plain", length);
        // Accepting the dialog is what inserts the download row; the row is then found by its uri
        // because its id is not returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_positive).performClick();
        Cursor rows = activity.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] { "_id" },
                "uri = ?", new String[] { url }, null);
        rows.moveToFirst();
        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, rows.getLong(0));
        rows.close();
        transfer(uri);
        // Both the current and the total byte counts must equal the sample's length once the
        // status is 200.
        assertEquals(sample().length, row(uri)[1]);
        assertEquals(sample().length, row(uri)[2]);
        assertArrayEquals(sample(), Files.readAllBytes(new File(dir, "sample.txt").toPath()));

        // This command starts the downloads screen, which is checked by the class of the next
        // started activity.
        activity.handleCommand(32772, null);
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDownloadsScreenPausesResumesAndCancels() throws Exception {
        // A 5000-byte file with a row at status 190 and current_bytes 5000 looks like an
        // interrupted download, so the service has to fetch only the rest from the server.
        File half = new File(dir, "half.txt");
        FileOutputStream out = new FileOutputStream(half);
        out.write(sample(), 0, 5000);
        out.close();
        ContentValues values = new ContentValues();
        values.put("uri", "http://127.0.0.1:" + port + "/download/sample.txt");
        values.put("_data", half.getPath());
        values.put("title", "half.txt");
        values.put("type", "normal");
        values.put("status", 190);
        values.put("current_bytes", 5000);
        values.put("visibility", 1);
        Uri uri = activity.getContentResolver().insert(DownloadContract.CONTENT_URI, values);

        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click moves the row from 190 to 193 and the second moves it back to 190. The
        // looper is idled before each click so the list shows the latest status.
        screen.getListView().performItemClick(null, 0, ContentUris.parseId(uri));
        assertEquals(193, row(uri)[0]);
        shadowOf(Looper.getMainLooper()).idle();
        screen.getListView().performItemClick(null, 0, ContentUris.parseId(uri));
        assertEquals(190, row(uri)[0]);
        transfer(uri);
        // After the transfer the file equals the whole sample, so the first 5000 bytes were kept
        // and the remainder appended.
        assertArrayEquals(sample(), Files.readAllBytes(half.toPath()));

        // Paused with every byte in: resuming finds nothing left and the download is complete.
        ContentValues paused = new ContentValues();
        paused.put("status", 193);
        resume(screen, uri, paused);
        assertArrayEquals(sample(), Files.readAllBytes(half.toPath()));

        // Stopped between two progress counts: the bytes past the saved count are written again.
        paused.put("current_bytes", 3000);
        // The row now claims 3000 bytes while the file already holds all of them. The equality
        // check holds only if writing restarts at byte 3000 instead of appending past the end.
        resume(screen, uri, paused);
        assertArrayEquals(sample(), Files.readAllBytes(half.toPath()));

        // Cancelling with both flags true removes the row and also deletes the file on disk, as
        // the two checks after it show.
        CloudTransferHelper.cancelTask(screen, uri, true, true);
        assertNull(row(uri));
        assertEquals(false, half.exists());
    }
}

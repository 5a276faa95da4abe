/*
 * Checks what the browser sends to the statistics endpoints by starting the activity under
 * Robolectric and then reading back, from the test server's /stats/kept list, the path and raw
 * query of each request it logged. Helpers filter those records by path, pull single fields out of
 * a query, and undo the report encryption so the JSON inside can be asserted. Because reports go
 * out asynchronously, each test polls with TestSupport.waitFor, and where a count must stay fixed
 * it sleeps briefly and counts again. The server starts once per class and its kept list is not
 * cleared here, so counts are taken relative to an earlier value or matched by content.
 */
package com.mx.garralia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.navigation.Promotion;
import com.mx.garralia.navigation.PromotionManager;
import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.navigation.reader.ReaderItem;
import com.mx.garralia.util.HashUtils;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reports the app sends to the statistics stand-in (the daily online report, the reader's
 * records, the install report) and the notice of a reply to the user's feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Base address returned by startServer, prefixed to every path that http() sends.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    private static String http(String method, String path, String body) {
        return TestSupport.http(method, server + path, null, body);
    }

    /** The queries the stand-in kept for a path. */
    private static ArrayList<String> kept(String path) throws Exception {
        ArrayList<String> queries = new ArrayList<String>();
        // The kept list is a JSON array of objects with path and query; order is preserved, so a
        // report added after counting n of them sits at index n.
        JSONArray all = new JSONArray(http("GET", "/stats/kept", null));
        for (int i = 0; i < all.length(); i++) {
            if (path.equals(all.getJSONObject(i).getString("path"))) {
                queries.add(all.getJSONObject(i).getString("query"));
            }
        }
        return queries;
    }

    /** The value of a field of a kept query, as it was sent. */
    private static String param(String query, String name) {
        // Returns the still-encoded value of the first pair whose key matches exactly, or null;
        // for "a=1&vrf=x" and name "vrf" it gives "x", and the "=" in the prefix keeps "vrfx=1"
        // from matching.
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The install reports among the kept encrypted reports. */
    private static ArrayList<String> installReports() throws Exception {
        ArrayList<String> reports = new ArrayList<String>();
        for (String query : kept("/mx4/enc")) {
            try {
                // The data field is URL-decoded, Base64-decoded, then decrypted; reports that fail
                // Base64 or decryption are skipped by the catch below.
                String report = decrypt(Base64.decode(URLDecoder.decode(param(query, "data"), "UTF-8"), 0));
                if (report.contains("gp_install")) {
                    reports.add(report);
                }
            } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
                // another kind of report
            }
        }
        return reports;
    }

    /** The app's report encryption undone: AES/CBC with the SHA-256 of the key, the IV first. */
    private static String decrypt(byte[] data) throws Exception {
        // Hashing the key text with SHA-256 gives a 32-byte AES key; the first 16 bytes of data
        // are the IV and the rest is the ciphertext.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("ENCRYPTION_KEY".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }

    private static MxBrowserActivity start() {
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        // Advancing the main looper six seconds lets tasks the activity posts with a delay up to
        // that long run before the test checks the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return activity;
    }

    @Test
    public void theOnlineReportIsSignedAndSentOnceADay() throws Exception {
        int before = kept("/phone-1/online").size();
        start();
        TestSupport.waitFor(() -> {
            try {
                return kept("/phone-1/online").size() == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The whole query is URL-decoded first, so the signature is checked over the decoded text.
        String query = URLDecoder.decode(kept("/phone-1/online").get(before), "UTF-8");
        // The signed text is everything before "&vrf="; the endpoint url, "?", that text and the
        // sign key hashed together must equal vrf.
        String signed = query.substring(0, query.indexOf("&vrf="));
        assertEquals(HashUtils.hash("https://stats.com.example/phone-1/online?" + signed + "YOUR_STATS_SIGN_KEY"),
                param(query, "vrf"));

        // A second start on the same day must not add a report; after a one-second wait the count
        // is still one above the earlier value.
        start();
        Thread.sleep(1000);
        assertEquals(before + 1, kept("/phone-1/online").size());
    }

    @Test
    public void theReadersRecordsAreEncryptedAndPosted() throws Exception {
        start();
        ReaderItem item = new ReaderItem(new JSONObject("{\"id\": 71, \"title\": \"Read\", \"fromuri\": \"http://news.example/2/71\", "
                + "\"info\": \"<p>Read</p>\", \"updated\": 1765666800}"), "2", "1");
        // Starts the read now; endRecord after the wait below closes it with a duration over three
        // seconds.
        ReaderStatManager.getInstance().obtainRecord(item).setReadTime(System.currentTimeMillis(), 0);
        // A read counts once it lasted over three seconds.
        Thread.sleep(3100);
        ReaderStatManager.getInstance().endRecord(item);
        // Flushing, running the main looper and a short sleep let the record be stored before the
        // sync reads it.
        ReaderStatManager.getInstance().flushRecords();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        ReaderStatManager.getInstance().startSync();
        TestSupport.waitFor(() -> {
            try {
                return kept("/mx4/android_userreadlog/").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        String form = kept("/mx4/android_userreadlog/").get(0);
        // The form value is URL-decoded twice before Base64 and decryption, as the read log is
        // posted.
        JSONObject records = new JSONObject(decrypt(Base64.decode(URLDecoder.decode(
                URLDecoder.decode(param(form, "data"), "UTF-8"), "UTF-8"), 0)));
        // One record must be sent, and the readed array must contain the item's id 71.
        assertEquals(1, records.getInt("count"));
        assertTrue(records.getJSONArray("readed").toString().contains("71"));
    }

    @Test
    public void theInstallCampaignSendsOneInstallReportWithItsReferrer() throws Exception {
        start();
        // The store sends the broadcast to the app's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setClass(RuntimeEnvironment.getApplication(), PlayCampaignReceiver.class).putExtra("referrer", "utm_source=x"));
        TestSupport.waitFor(() -> {
            try {
                return installReports().size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // Waiting again after the first report appears checks that no second install report
        // follows.
        Thread.sleep(500);
        assertEquals(1, installReports().size());
        assertTrue(installReports().get(0).contains("utm_source=x"));
    }

    @Test
    public void aTappedPromotionReportsItsClick() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PromotionManager.getInstance(app).show(app, new Promotion(new JSONObject(
                "{\"id\": 5, \"msgId\": \"m5\", \"title\": \"Sale\", \"url\": \"http://shop.example/\"}")));
        // Takes the saved intent of notification 5's content intent, which is what a tap on the
        // notification would start.
        Intent tapped = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5).contentIntent)
                .getSavedIntent();
        Robolectric.buildActivity(MxBrowserActivity.class, tapped).setup();
        // The push statistics go as Base64 of their JSON.
        JSONObject[] click = { null };
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                for (String query : kept("/mx4/enc")) {
                    // Push statistics are only URL-safe Base64, with no URL-decoding or
                    // encryption, unlike the install reports.
                    String report = new String(Base64.decode(param(query, "data"), Base64.URL_SAFE), "UTF-8");
                    if (report.contains("push_click")) {
                        click[0] = new JSONObject(report);
                    }
                }
            } catch (Exception e) {
                // not yet, or another kind of report
            }
            return click[0] != null;
        });
        // The click report's n field carries the promotion's msgId, and its data marks the source
        // as "ad".
        assertEquals("m5", click[0].getString("n"));
        assertEquals("ad", click[0].getJSONObject("data").getString("source"));
    }

    @Test
    public void aReplyToTheFeedbackIsNoticedAndOpensTheFeedbackPage() throws Exception {
        // init sets AppConfig.deviceId, which the reply is posted for and which the feedback url
        // must carry.
        AppConfig.init();
        http("POST", "/mobile/reply?d=" + AppConfig.deviceId, "Thanks, fixed.");
        MxBrowserActivity activity = start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Pressing the dialog's positive button must start an open-in-new intent for the feedback
        // page of this device.
        ShadowDialog.getLatestDialog().findViewById(R.id.mx_alert_positive).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
        assertEquals("http://feedback.example/mobile/?d=" + AppConfig.deviceId, open.getDataString());
    }
}

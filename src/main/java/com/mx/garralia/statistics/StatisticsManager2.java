/*
 * Counts user actions per string key, such as "type:id", and reports the counts to a stats server
 * as JSON. count keeps a HashMap and copies every change into the "statistics2" preferences once
 * init has run; counts made before init are merged in at that point. Reporting takes two calls:
 * prepareReport snapshots the counts and builds the JSON under the lock, then report, off the main
 * thread, sends it and subtracts the snapshot. init also keeps the number of distinct days of use
 * in the default preferences.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mx.garralia.AppConfig;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.webutil.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the user's actions by event type and id until they are reported, and the days the
 * browser has been used. The counts are kept in the "statistics2" preferences so they outlive the
 * process; a report that the stats server accepted takes its counts off.
 */
public final class StatisticsManager2 {

    private static final String REPORT_URL = "http://stats.example/mx4/enc?keyid=default&data=";

    private static StatisticsManager2 instance = null;

    /**
     * Maps each key to its count. All recording methods share one key space, so recordEvent(1, 2)
     * and recordNamedEvent(1, "2") both count "1:2".
     */
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    /**
     * Null until init; while it is null, counts live only in memory.
     */
    private SharedPreferences store;
    private int day = 0;
    /**
     * prepareReport sets this and pendingCounts together, and report clears both together, so each
     * prepared snapshot is sent at most once.
     */
    private JSONObject pendingReport;
    private Map<String, Integer> pendingCounts;

    private StatisticsManager2() {
    }

    public static synchronized StatisticsManager2 getInstance() {
        if (instance == null) {
            instance = new StatisticsManager2();
        }
        return instance;
    }

    /** Makes sure the instance has been given the application context. */
    public static void init() {
        Context context = AppConfig.getInstance().getAppContext();
        if (context != null) {
            getInstance().init(context);
        }
    }

    /** The number of days the browser has been used, today included. */
    public static int getDay() {
        return getInstance().day;
    }

    /**
     * Loads the stored counts and counts today as a day of use. Later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (store != null) {
            return;
        }
        store = context.getSharedPreferences("statistics2", Context.MODE_PRIVATE);
        // Merges the stored counts into any made before init: a stored "3:7"=5 plus 2 counted
        // earlier gives 7, which the next loop writes back.
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (entry.getValue() instanceof Integer) {
                Integer stored = (Integer) entry.getValue();
                Integer counted = counts.get(entry.getKey());
                counts.put(entry.getKey(), counted == null ? stored : stored + counted);
            }
        }
        SharedPreferences.Editor editor = store.edit();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }
        editor.apply();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String today = NetworkUtils.getCurrentDate("yyyyMMdd");
        day = prefs.getInt("browser_active_total_days", 0);
        // A date other than the stored one, or no stored date, adds a day, so later launches on
        // the same date leave day unchanged.
        if (!today.equals(prefs.getString("browser_last_active_day", ""))) {
            day++;
            prefs.edit().putInt("browser_active_total_days", day).putString("browser_last_active_day", today).apply();
        }
    }

    public final synchronized void recordEvent(int type, int id) {
        count(type + ":" + id);
    }

    public final void record(int type, int id) {
        recordEvent(type, id);
    }

    public final void onEvent(int type, int id) {
        recordEvent(type, id);
    }

    public final void recordValue(int type, int value) {
        recordEvent(type, value);
    }

    public final synchronized void recordNamedEvent(int type, String name) {
        count(type + ":" + name);
    }

    /** A visit to url from the item called name. */
    public final synchronized void recordUrlVisit(String name, String url) {
        count("visit:" + name + ":" + url);
    }

    private void count(String key) {
        Integer count = counts.get(key);
        // Each call adds one, and the store is written with the same value right away.
        int value = count == null ? 1 : count + 1;
        counts.put(key, value);
        if (store != null) {
            store.edit().putInt(key, value).apply();
        }
    }

    /**
     * Takes the counts so far into the report that report() sends.
     */
    public synchronized void prepareReport() {
        // A copy, so counts added while the report is being sent are not in the snapshot that
        // report later subtracts.
        pendingCounts = new HashMap<String, Integer>(counts);
        try {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, Integer> entry : pendingCounts.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            JSONObject report = new JSONObject();
            report.put("pt", "behavior");
            report.put("dt", "user");
            report.put("pn", AppConfig.packageName);
            report.put("d", AppConfig.deviceId);
            report.put("version", AppConfig.versionCode);
            report.put("day", day);
            report.put("data", data);
            pendingReport = report;
        } catch (JSONException e) {
            e.printStackTrace();
            pendingReport = null;
        }
    }

    /**
     * Sends the prepared report to the stats server. It blocks, so it runs off the main thread.
     * Once the server has taken it, its counts are subtracted from the stored ones.
     */
    public void report() {
        JSONObject report;
        Map<String, Integer> reported;
        // The pending report is taken and cleared under the lock, but the request runs outside it,
        // so counting is not blocked while the server answers.
        synchronized (this) {
            report = pendingReport;
            reported = pendingCounts;
            pendingReport = null;
            pendingCounts = null;
        }
        // Returns without touching the counts; the snapshot is dropped, so a new prepareReport is
        // needed before the next attempt.
        if (report == null || reported.isEmpty() || !AppConfig.networkAvailable) {
            return;
        }
        try {
            String reply = new HttpClient3().get(REPORT_URL + NetworkUtils.encode(report.toString()), 3);
            // No reply counts as a failure, and the counts stay for a later report.
            if (reply == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        synchronized (this) {
            SharedPreferences.Editor editor = store != null ? store.edit() : null;
            for (Map.Entry<String, Integer> entry : reported.entrySet()) {
                Integer count = counts.get(entry.getKey());
                // Subtracts from the current count, not the snapshot: if 5 were reported and the
                // count has grown to 8, 3 are left. At 0 or below, the key is removed from memory
                // and from the store.
                int left = (count == null ? 0 : count) - entry.getValue();
                if (left > 0) {
                    counts.put(entry.getKey(), left);
                    if (editor != null) {
                        editor.putInt(entry.getKey(), left);
                    }
                } else {
                    counts.remove(entry.getKey());
                    if (editor != null) {
                        editor.remove(entry.getKey());
                    }
                }
            }
            if (editor != null) {
                editor.apply();
            }
        }
    }
}

/*
 * Builds a JSON share-statistics payload from device and account fields in AppConfig and
 * AccountManager and hands it to a ShareReportTask for sending. A lazily created singleton picks
 * its endpoint template once, in the constructor, from AppConfig.getRegion(). reportShare merges
 * the common fields from createBaseJson with the share details and the static channels list, which
 * callers set beforehand.
 */
package com.mx.garralia.statistics;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterReporter {
    /**
     * Set lazily by getInstance, which checks it once outside the class lock and again inside it
     * so that only one instance is built.
     */
    static DataCenterReporter instance;
    /**
     * Optional: when it is null the payload's channels entry is null. Otherwise the brackets from
     * its toString are swapped for braces, so [a, b] becomes {a, b}.
     */
    public static List<String> channels;
    /**
     * Endpoint template with a %data% placeholder. It is chosen once in the constructor and so
     * stays fixed for the life of the singleton.
     */
    String url;

    private DataCenterReporter() {
        // Only an exact "com" region selects the first template; any other value, including null,
        // selects the second.
        if ("com".equals(AppConfig.getRegion()))
            url = "http://stats.example/mx4/enc?data=%data%";
        else
            url = "http://preload.example/rss/enc?data=%data%";
    }

    public static DataCenterReporter getInstance() {
        if (instance == null) {
            synchronized (DataCenterReporter.class) {
                if (instance == null)
                    instance = new DataCenterReporter();
            }
        }
        return instance;
    }

    /**
     * Builds and sends only when AppConfig.getInstance().debugMode is true. It returns 0 in every case.
     */
    public final int reportShare(String shareID, int number, int type, String time) {
        DebugLog.info();
        if (AppConfig.getInstance().debugMode) {
            JSONObject jsonObj = createBaseJson();

            if (jsonObj != null) {
                String channelsStr = null;
                if (channels != null)
                    channelsStr = channels.toString().replace("[", "{")
                            .replace("]", "}");
                try {
                    jsonObj.put("channels", channelsStr);
                    jsonObj.put("o", shareID);
                    jsonObj.put("p", number);
                    jsonObj.put("dr", time);
                    JSONObject data = new JSONObject();
                    data.put("share", type);
                    data.put("ct", AppConfig.channelId);
                    // Share type and channel id are nested under data, while the share id, count
                    // and time sit at the top level.
                    jsonObj.put("data", data);

                    String params = jsonObj.toString();

                    // The task sends the request off the calling thread and is not awaited, so the
                    // return value of this method says nothing about delivery.
                    new ShareReportTask(this, params).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String logMessage = "start jsonObj = " + jsonObj;
            DebugLog.info();
        }
        return 0;
    }

    /**
     * Fields shared by every data-center event. AccountManager.init() runs before the user id is
     * read. A JSONException is only printed, and the object is returned with whatever keys were
     * already added.
     */
    private static JSONObject createBaseJson() {
        JSONObject baseObj = null;
        try {
            baseObj = new JSONObject();
            AccountManager.init();
            baseObj.put("uid", AccountManager.getUserId());
            baseObj.put("l", AppConfig.language);
            baseObj.put("sv", AppConfig.systemVersion);
            baseObj.put("version", AppConfig.versionName);
            baseObj.put("pn", AppConfig.packageName);
            baseObj.put("d", AppConfig.deviceId);
            baseObj.put("pt", "datacenter");
            baseObj.put("dt", "user");
            baseObj.put("m", AppConfig.deviceType);
            baseObj.put("n", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseObj;
    }
}

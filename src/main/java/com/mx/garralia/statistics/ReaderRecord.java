/*
 * Holds one reading session for a ReaderItem and turns it into the JSON shape that
 * ReaderStatManager stores and uploads. The constructor captures account, device and locale
 * details plus the item's section, id and update time. setReadTime records when reading began, and
 * fillEndInfo derives the duration and marks the record complete; only then may toJson be called.
 * Callers may raise the public counters at any point before serialisation.
 */
package com.mx.garralia.statistics;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.navigation.reader.ReaderItem;
import com.mx.garralia.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderRecord {
    private String userId;
    private String deviceId;
    private String origin;
    private int type;
    private long startTime;
    private long readTime;
    /**
     * Package-visible so that ReaderStatManager can filter on it; it stays -1 until fillEndInfo
     * runs.
     */
    long duration;
    private int pageKind;
    public int fullScreen;
    public int fullScreenVersion;
    public int commentCount;
    public int scrollCount;
    private int platform;
    private boolean ended;
    private String language;
    private String country;
    private String packageName;
    private String versionCode;

    public ReaderRecord(ReaderItem item) {
        AccountManager.init();
        this.userId = AccountManager.getUserId();
        this.deviceId = AppConfig.deviceId;
        // -1 and the empty origin mark values not yet set. origin, type and startTime are then
        // overwritten from the item below.
        this.origin = "";
        this.type = -1;
        this.startTime = -1L;
        this.readTime = -1L;
        this.duration = -1L;
        this.pageKind = -1;
        this.fullScreen = 0;
        this.fullScreenVersion = 0;
        this.commentCount = 0;
        this.scrollCount = 0;
        this.platform = 1;

        this.ended = false;

        this.origin = item.sectionId;
        this.type = item.id;
        this.startTime = item.updated;
        this.language = AppConfig.getLanguage();
        this.country = AppConfig.country;
        this.packageName = AppConfig.packageName;
        // Stored as a string, so "v_c" is serialised as text rather than as a number.
        this.versionCode = String.valueOf(AppConfig.versionCode);
    }

    /**
     * Must be called before fillEndInfo; otherwise the duration is measured from -1.
     */
    public final void setReadTime(long readTime, int readPageKind) {
        this.readTime = readTime;
        this.pageKind = readPageKind;
    }

    public final void fillEndInfo(long endTime) {
        // With readTime 1000 and endTime 5500, the duration is 4500.
        this.duration = (endTime - this.readTime);
        this.ended = true;
    }

    public final JSONObject toJson() {
        JSONObject result = new JSONObject();
        // Serialising before the end is filled in throws, so saveRecord always calls fillEndInfo
        // first.
        if (!this.ended) {
            throw new IllegalStateException("call fillEndInfo() to set full info!!!");
        }


        // The "rt" value written below also serves as the record's identity when
        // ReaderStatManager.saveRecords removes entries that were already uploaded.
        try {
            result.put("uid", this.userId);

            result.put("did", this.deviceId);
            result.put("o", this.origin);
            result.put("p", this.type);
            JSONObject data = new JSONObject();
            // data is attached before it is filled; the later puts still appear because result
            // holds a reference to the same object.
            result.put("data", data);
            data.put("ut", this.startTime);
            data.put("rt", this.readTime);
            data.put("d", this.duration);
            data.put("tp", this.pageKind);
            data.put("f", this.fullScreen);
            data.put("fv", this.fullScreenVersion);
            data.put("cm", this.commentCount);
            data.put("s", this.scrollCount);
            data.put("lang", this.language);
            data.put("cty", this.country);
            data.put("pn", this.packageName);
            data.put("v_c", this.versionCode);
            data.put("plt", this.platform);
        } catch (JSONException e) {
            // On a JSONException the partly filled result is still returned.
            String message = "" + e.getMessage();
            DebugLog.error();
        }

        return result;
    }
}

/*
 * One news item parsed from a JSON object. It copies the title, id, source uri, info, timestamp,
 * icon, creator and notify icon, derives a flat plain-text summary from the info HTML, and keeps
 * the raw JSON text. The caller supplies the section and parent ids, except in the string
 * constructor, which reads section_id from the JSON itself.
 */
package com.mx.garralia.navigation.reader;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.mx.garralia.util.DebugLog;

public final class ReaderItem {
    public String title;
    public int id;
    public String fromUri;
    public String icon;
    public String info;
    public String creator;
    public long updated;
    public String thumbnail;
    public String summary;
    public String extra;
    public boolean readFlag;
    public String rawJson;
    public String sectionId;
    public String parentId;
    public String notifyIcon;
    public boolean showRefreshView;
    public int count;
    public int viewType = 0;

    public ReaderItem() {
    }

    public ReaderItem(String paramString1, String paramString2)
            throws JSONException {
        // This throws JSONException when the text is not a JSON object; a missing section_id does
        // not throw.
        JSONObject localJSONObject = new JSONObject(paramString1);
        String str = localJSONObject.optString("section_id");
        parseJson(localJSONObject, str, paramString2);
    }

    public ReaderItem(JSONObject jsonObject, String paramString1, String paramString2) {
        parseJson(jsonObject, paramString1, paramString2);
    }

    private void parseJson(JSONObject jsonObject, String paramString1, String paramString2) {
        String str = "construct jsonObject = " + jsonObject;
        DebugLog.verbose();

        try {
            // title, id, fromuri, info, updated and creator are required. A missing one throws,
            // the catch logs it, and the fields after it keep their defaults; for example, a
            // missing creator leaves notifyIcon and rawJson null.
            this.title = jsonObject.getString("title");
            this.id = jsonObject.getInt("id");
            this.fromUri = jsonObject.getString("fromuri");
            this.info = jsonObject.getString("info");
            // Html.fromHtml drops the markup. Then object-replacement characters and newlines are
            // removed, and runs of whitespace collapse to one space; for example, "a  b\nc"
            // becomes "a bc".
            this.summary = Html.fromHtml(this.info).toString()
                    .replace("\ufffc", "").replace("\n\n", "")
                    .replace("\n", "").replaceAll("\\s{1,}", " ");
            // The summary is capped at 300 characters, so a 450-character summary keeps its first
            // 300.
            if (this.summary.length() > 300) {
                this.summary = this.summary.substring(0, 300);
            }

            // Seconds are scaled to milliseconds: 1 becomes 1000.
            this.updated = (jsonObject.getLong("updated") * 1000);
            this.sectionId = paramString1;
            this.parentId = paramString2;
            if (jsonObject.has("icon")) {
                this.icon = jsonObject.getString("icon");
                // An empty icon is stored as null, so callers test for only one case.
                if (TextUtils.isEmpty(this.icon)) {
                    this.icon = null;
                }
            }

            this.creator = jsonObject.getString("creator");
            if (TextUtils.isEmpty(this.creator)) {
                this.creator = "";
            }
            this.notifyIcon = jsonObject.optString("notify_icon");
            // rawJson is set last, so it is non-null only when every required field parsed.
            this.rawJson = jsonObject.toString();
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        return
                new StringBuilder("ReaderItemObject [mTitle=")
                        .append(this.title)
                        .append(", mId=")
                        .append(this.id)
                        .append(", mFromUri=")
                        .append(this.fromUri)
                        .append(", mIcon=")
                        .append(this.icon)
                        .append(", mInfo=")
                        .append(this.info)
                        .append(", mCreator=")
                        .append(this.creator)
                        .append(", mUpdated=")
                        .append(this.updated)
                        .append(", mSectionId=")
                        .append(this.sectionId)
                        .append(", isShowRefreshView=")
                        .append(this.showRefreshView)
                        .append("]")
                        .toString();
    }
}

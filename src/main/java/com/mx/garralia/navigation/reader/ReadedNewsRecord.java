/*
 * One read-news entry, built either from a ReaderItem with a timestamp or from its stored JSON
 * form, and written back with toJson.
 */
package com.mx.garralia.navigation.reader;

import org.json.JSONException;
import org.json.JSONObject;

final class ReadedNewsRecord {
    public String sectionId;
    public long time;
    public int newsId;
    final ReadedNewsStore owner;
    public ReadedNewsRecord(ReadedNewsStore paramReadedNewsStore, ReaderItem paramReaderItem, long paramLong) {
        owner = paramReadedNewsStore;
        sectionId = "";
        sectionId = NewsDbHelper.toSectionKey(paramReaderItem.sectionId);
        newsId = paramReaderItem.id;
        time = paramLong;
    }

    public ReadedNewsRecord(ReadedNewsStore paramReadedNewsStore, JSONObject paramJSONObject)
    {
        owner = paramReadedNewsStore;
        sectionId = "";
        // Missing keys give defaults instead of throwing, so a record without a time gets 0 and is
        // dropped as expired on the next save.
        sectionId = paramJSONObject.optString("sectionId");
        newsId = paramJSONObject.optInt("newsId");
        time = paramJSONObject.optLong("time");
    }

    public final JSONObject toJson() {
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("sectionId", sectionId);
            localJSONObject.put("newsId", newsId);
            localJSONObject.put("time", time);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return localJSONObject;
    }

    @Override
    public final int hashCode() {
        // Identity is the key of section and id joined by a dash, for example "12-345"; owner and
        // time play no part in it.
        return (sectionId + "-" + newsId).hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Equality compares these hash codes, so HashSet lookups match records by key alone.
        return o.hashCode() == this.hashCode();
    }
}

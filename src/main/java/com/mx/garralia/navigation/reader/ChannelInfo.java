/*
 * Data holder for one subscribable channel. It is filled from a channel JSON object, plus a parent
 * id and a section tag passed in by the caller.
 */
package com.mx.garralia.navigation.reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelInfo {
    public String icon;
    public String iconUrl;
    public int type;
    public String showImg;
    public String subsection;
    public String parentId;
    public int status;
    public String title;
    public String description;
    public String sectionId;
    public int sortId;
    public String sectionTag;

    /**
     * title, section_id, description and icon are read with getString, which throws when a key is
     * missing. The catch then leaves every later field at its default; for example, a missing
     * description leaves iconUrl, parentId, status and sortId unset.
     */
    public ChannelInfo(JSONObject paramJSONObject, String paramString1, String paramString2) {
        try {
            this.title = paramJSONObject.getString("title");
            this.sectionId = paramJSONObject.getString("section_id");
            this.description = paramJSONObject.getString("description");
            this.iconUrl = paramJSONObject.getString("icon");
            this.parentId = paramString1;
            // A missing status and a non-numeric status both give 0.
            if (paramJSONObject.has("status")) {
                try {
                    this.status = Integer.parseInt(paramJSONObject.getString("status"));
                } catch (NumberFormatException statusException) {
                    statusException.printStackTrace();
                    this.status = 0;
                }
            } else {
                this.status = 0;
            }
            if (paramJSONObject.has("subsection"))
                this.subsection = paramJSONObject.getString("subsection");
            // Without sort_id, sortId keeps the int default of 0.
            if (paramJSONObject.has("sort_id")) {
                try {
                    this.sortId = Integer.parseInt(paramJSONObject.getString("sort_id"));
                } catch (NumberFormatException sortIdException) {
                    sortIdException.printStackTrace();
                    this.sortId = 0;
                }
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        // This is set outside the try, so the tag is kept even when parsing fails.
        this.sectionTag = paramString2;
    }

    public ChannelInfo(JSONObject jsonObject, String sectionTag) {
        // Top-level channels get the parent id "0".
        this(jsonObject, "0", sectionTag);
    }

    /**
     * Leaves every field null or zero; callers fill in what they need, as the channel adapter does
     * when binding.
     */
    public ChannelInfo() {
    }

    @Override
    public final String toString() {
        return "ReaderObject [mTitle=" + this.title + ", mSectionId=" + this.sectionId + ", mDescription=" + this.description + ", mIcon=" + this.icon + ", mIconUrl=" + this.iconUrl + ", mShowImg=" + this.showImg + ", mSubsection=" + this.subsection + ", mParentId=" + this.parentId + ", mStatus=" + this.status + "]";
    }
}

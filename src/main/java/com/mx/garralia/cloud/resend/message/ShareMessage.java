/*
 * Adds a list of recipients and the user's note to FailedMessage. write stores the list as a JSON
 * array, and parse rebuilds it element by element after the base fields.
 */
package com.mx.garralia.cloud.resend.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page, text or file shared with friends, given by phone number or e-mail address.
 */
public class ShareMessage extends FailedMessage {
    /**
     * Starts empty, never null, so parse can append to it and USNDDataSender can join it even when
     * no targets key was stored.
     */
    public ArrayList<String> targets = new ArrayList<String>();
    /** The words the user wrote with it. */
    public String message;

    /**
     * Reads a message back from its toArgs() text.
     */
    public static ShareMessage parse(String args) throws JSONException {
        JSONObject json = new JSONObject(args);
        ShareMessage share = new ShareMessage();
        share.read(json);
        // A missing or non-array targets entry leaves the list empty instead of failing.
        JSONArray array = json.optJSONArray("targets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                share.targets.add(array.getString(i));
            }
        }
        share.message = json.optString("message", null);
        return share;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        // The array is built from the list's current contents, so later edits to targets do not
        // change the written JSON.
        json.put("targets", new JSONArray(targets));
        json.put("message", message);
    }
}

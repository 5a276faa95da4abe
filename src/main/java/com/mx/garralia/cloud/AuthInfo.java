/*
 * Holds the three sign-in values, given either directly or parsed from the auto-login JSON.
 */
package com.mx.garralia.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credentials the push client signs in with. "0" in every field is the anonymous login.
 */
public class AuthInfo {
    public final String userId;
    public final String hashKey;
    public final String maxAuth;

    public AuthInfo(String userId, String hashKey, String maxAuth) {
        this.userId = userId;
        this.hashKey = hashKey;
        this.maxAuth = maxAuth;
    }

    /**
     * From the auto-login body of AccountManager: "userid" and "hashkey" are required, "maxauth" may
     * be missing.
     */
    public AuthInfo(String json) throws JSONException {
        JSONObject body = new JSONObject(json);
        // getString throws a JSONException when "userid" or "hashkey" is missing, so no object is
        // made; a missing "maxauth" leaves maxAuth null.
        this.userId = body.getString("userid");
        this.hashKey = body.getString("hashkey");
        this.maxAuth = body.optString("maxauth", null);
    }
}

/*
 * Opens the per-user cloud preference files and builds the sign-in JSON for the browser screen
 * around this device's cloud id. All three getPreferences overloads name the file "cloud_" plus a
 * user id, so each user's settings stay apart; the overload without a user id asks AccountManager
 * for the current one each time it is called.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud settings, one preferences file per user ("cloud_" + user id), and the id the cloud
 * services know this device by.
 */
public final class CloudPreferences {

    private CloudPreferences() {
    }

    /**
     * Opens the same file as the multiProcess overload given false; a null userId gives the file
     * "cloud_null" through Java string concatenation.
     */
    public static SharedPreferences getPreferences(Context context, String userId) {
        return context.getSharedPreferences("cloud_" + userId, Context.MODE_PRIVATE);
    }

    /**
     * The user's settings; multiProcess opens them so another process's writes are seen.
     */
    public static SharedPreferences getPreferences(Context context, String userId, boolean multiProcess) {
        return context.getSharedPreferences("cloud_" + userId,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    /**
     * The current user's settings; multiProcess opens them so another process's writes are seen.
     */
    public static SharedPreferences getPreferences(Context context, boolean multiProcess) {
        return context.getSharedPreferences("cloud_" + AccountManager.getUserId(),
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    public static String getDeviceId() {
        // AppConfig.init runs on every call, before the cloud id is read.
        AppConfig.init();
        return AppConfig.getDeviceCloudId();
    }

    /**
     * What the browser screen gets to sign the user in for the files sent to them:
     * {"username": name, "device": this device's cloud id}.
     */
    public static String buildLoginData(String userName) {
        // A JSONException is only printed, so the text may lack a field; a null userName or device
        // id also leaves its key out, because JSONObject.put with a null value removes the key.
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("device", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}

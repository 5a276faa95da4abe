/*
 * Singleton that sends registration commands to the sign-in service through
 * AccountManager.serviceUrl. Each public call builds a URL-encoded form and hands it to send,
 * which posts status 43, runs request on a pool thread from MainThreadHandler and posts the result
 * back through mainHandler. The callback is read when each result is delivered, not when the
 * request starts.
 */
package com.mx.account;

import android.os.Handler;
import android.os.Looper;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;
import com.mx.garralia.webutil.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Registers accounts with the sign-in service: by e-mail, or by mobile number with the code the
 * service sends by SMS. The requests run off the main thread; the one callback (the screen shown
 * last) hears on the main thread 43 and 44 around each request, then the success or the error code
 * the service answers with (-1 when it cannot be reached).
 */
public final class RegisterManager {

    private static RegisterManager instance = null;

    /**
     * Bound to the main looper, so every callback call happens on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one callback is kept; setting another replaces it, and results arriving while it is
     * null are dropped.
     */
    private AccountCallback callback;

    private RegisterManager() {
    }

    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    public void setCallback(AccountCallback callback) {
        this.callback = callback;
    }

    /**
     * Registers account (an e-mail address for type "email") with the password.
     */
    public void register(String account, String pwd, String type) {
        send("register", "account=" + encode(account) + "&pwd=" + encode(pwd) + "&type=" + encode(type),
                account, pwd);
    }

    /**
     * Asks the service to send a verification code by SMS to the number in the country.
     */
    public void requestVerifyCode(String mobile, String countryCode) {
        // No account is passed, so success here only ends the progress (44) without
        // onRegisterSuccess.
        send("verify_code", "mobile=" + encode(mobile) + "&cc=" + encode(countryCode), null, null);
    }

    /**
     * Registers the mobile number (type "mobile") with the password and the code it received.
     */
    public void registerWithCode(String mobile, String pwd, String type, String countryCode, String code) {
        send("register", "account=" + encode(mobile) + "&pwd=" + encode(pwd) + "&type=" + encode(type)
                + "&cc=" + encode(countryCode) + "&code=" + encode(code), mobile, pwd);
    }

    /**
     * Asks the service for the telephone code of this device's country; the answer goes to
     * onCountryCodeDetected, nothing when it cannot be had.
     */
    public void detectCountryCode() {
        // Built on the calling thread; the request itself runs on the pool.
        final String body = "country=" + encode(AppConfig.country);
        // MainThreadHandler.post(Runnable) hands the work to its background pool, not the main
        // thread.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = request("country_code", body);
                // Failure is silent: no error code and no 43/44 status reach the callback.
                if (answer == null || answer.optInt("code", -1) != 0) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read when this runs on the main thread, so it may differ
                        // from the one set when detection started.
                        if (callback != null) {
                            callback.onCountryCodeDetected(answer.optString("cc"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the request in the background. account and pwd are given back on success for the
     * requests that register.
     */
    private void send(final String command, final String body, final String account, final String pwd) {
        // Posted to the main queue before the background work starts, so 43 always arrives before
        // the 44 that the result posts.
        status(43);
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = request(command, body);
                // No answer, or one without a code, is reported as -1.
                final int code = answer == null ? -1 : answer.optInt("code", -1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback at delivery, even the 44 is skipped.
                        if (callback == null) {
                            return;
                        }
                        callback.onStatusChanged(44);
                        // Any nonzero code goes to onError; a 0 answer for a request without an
                        // account (a code request) only ends the progress.
                        if (code != 0) {
                            callback.onError(code);
                        } else if (account != null) {
                            callback.onRegisterSuccess(account, pwd);
                        }
                    }
                });
            }
        });
    }

    private void status(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStatusChanged(type);
                }
            }
        });
    }

    /**
     * POSTs the form to the sign-in service's command; its JSON answer, null when it cannot be
     * reached or read.
     */
    static JSONObject request(String command, String body) {
        try {
            ResponseResult result = new HttpClient2().post(AccountManager.serviceUrl(command), body);
            // Any status other than 200 counts as unreachable, and the body is not read.
            if (result.responseCode != 200) {
                return null;
            }
            // The body must be a JSON object; otherwise the JSONException leads to null.
            return new JSONObject(result.responseBody);
        } catch (IOException e) {
            DebugLog.error();
        } catch (JSONException e) {
            DebugLog.error();
        }
        return null;
    }

    static String encode(String value) {
        try {
            // Null becomes empty; e.g. "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            // An unsupported encoding gives an empty value.
            return "";
        }
    }
}

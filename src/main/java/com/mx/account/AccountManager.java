/*
 * Keeps the current account in memory and mirrors it to preferences. load rebuilds it from the
 * stored flag and session. Each sign-in path (password, token, auto-login) sends a request and
 * passes the JSON answer to finishSignIn, which stores the session, switches the database through
 * AccountConfig and tells listeners. logout and clearUserData undo this on the device. init must
 * run first, since the methods that touch preferences use the context it keeps. loggedIn follows
 * the stored state, while sessionConfirmed is only set by an answer from the service in this run.
 */
package com.mx.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.text.TextUtils;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.DatabaseManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The account the browser runs under. The remembered account and its session keys are kept in the
 * "mx_account" preferences; the "login" flag of the default preferences says whether it is signed
 * in (logging out clears it). While nobody is signed in the guest account, with empty fields, is
 * current. Sign-in is an outside service (serviceUrl): a sign-in sends the name and password, a
 * third-party sign-in its request-token command, the daily auto-login the remembered session; the
 * service answers {"code": 0, "userid", "name", "hashkey", "maxauth"} or an error code. Accounts
 * signed in on this device are kept with their password in "mx_account_list", under encodeAccount.
 */
public final class AccountManager {

    private static AccountManager instance = null;

    private Context context;
    /**
     * Set by load, a sign-in or logout; the static init loads only while it is still false.
     */
    private boolean loaded;
    /**
     * True when the stored login flag is set and a user id is stored; the guest account is current
     * while false.
     */
    private boolean loggedIn;
    /**
     * Reset by load and logout and set only by a successful answer, so a remembered account counts
     * as signed in only after the service has accepted its session in this run.
     */
    private boolean sessionConfirmed;
    private Account account = new Account();
    /**
     * Guarded by its own lock, apart from the lock on this manager.
     */
    private final ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Loads the stored account. The guest uses defaultDatabaseName; a signed-in user the database
     * databasePrefix + user id + ".db".
     */
    public void init(Context context, String defaultDatabaseName, String databasePrefix) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // or service that called init.
        this.context = context.getApplicationContext();
        // Must come before load, which asks AccountConfig for the database of the loaded user id.
        AccountConfig.getInstance().init(defaultDatabaseName, databasePrefix);
        load();
    }

    /**
     * Loads the stored account if init has given the context and nothing is loaded yet.
     */
    public static void init() {
        AccountManager manager = getInstance();
        // Locks the manager, the same lock load holds, so two callers cannot both see loaded as
        // false and load twice.
        synchronized (manager) {
            if (!manager.loaded && manager.context != null) {
                manager.load();
            }
        }
    }

    private synchronized void load() {
        SharedPreferences prefs = prefs(context);
        // Both conditions are needed: with the flag true but no stored user id, the guest account
        // is used.
        loggedIn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false)
                && !TextUtils.isEmpty(prefs.getString("user_id", ""));
        account = loggedIn ? readAccount(prefs) : new Account();
        // Even a remembered account stays unconfirmed until autoLogin or a sign-in succeeds.
        sessionConfirmed = false;
        // An empty user id maps to the guest database.
        AccountConfig.getInstance().setDatabaseName(AccountConfig.getInstance().databaseNameFor(account.userId));
        loaded = true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mx_account", Context.MODE_PRIVATE);
    }

    private static Account readAccount(SharedPreferences prefs) {
        Account account = new Account();
        account.userId = prefs.getString("user_id", "");
        account.name = prefs.getString("name", "");
        account.hashKey = prefs.getString("hash_key", "");
        account.maxAuth = prefs.getString("max_auth", "");
        return account;
    }

    /** The current account; the guest account when nobody is signed in. */
    public static Account getAccount() {
        return getInstance().account;
    }

    /** The current user id, empty for the guest. */
    public static String getUserId() {
        return getAccount().userId;
    }

    public String getAccountName() {
        return account.name;
    }

    public String getHashKey() {
        return account.hashKey;
    }

    public static String getAuthKey() {
        return getInstance().getHashKey();
    }

    public String getMaxAuth() {
        return account.maxAuth;
    }

    /**
     * True once the service has confirmed the account's session in this run: a sign-in, or the
     * daily auto-login of the remembered account.
     */
    public boolean isLoggedIn() {
        return sessionConfirmed;
    }

    public static boolean isGuest() {
        return !getInstance().loggedIn;
    }

    /** Cloud sync runs for a signed-in account. */
    public boolean isSyncEnabled() {
        return loggedIn;
    }

    /**
     * The session of the signed-in account as JSON ("userid", "hashkey", "maxauth"), read from the
     * stored preferences so it also works in the push service's process; empty while signed out.
     */
    public static String getAutoLoginBodyString(Context context) {
        // Goes by the stored flag, not the in-memory fields, so the caller needs no initialised
        // manager.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false)) {
            return "";
        }
        Account account = readAccount(prefs(context));
        // A set flag without a stored user id also gives the empty string.
        if (TextUtils.isEmpty(account.userId)) {
            return "";
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userid", account.userId);
            body.put("hashkey", account.hashKey);
            body.put("maxauth", account.maxAuth);
        } catch (JSONException e) {
            return "";
        }
        return body.toString();
    }

    public void registerListener(AccountListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice keeps one entry, so it hears each result once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Signs the remembered account in again with its session. Without a remembered session nothing
     * happens; listeners hear the result of an attempt.
     */
    public void autoLogin() {
        // Before init there is no context to read the remembered account from.
        if (context == null) {
            return;
        }
        Account remembered = readAccount(prefs(context));
        // logout removes the hash key, so after a logout this returns here and the account is not
        // signed in again.
        if (TextUtils.isEmpty(remembered.userId) || TextUtils.isEmpty(remembered.hashKey)) {
            return;
        }
        // The request runs on the calling thread and blocks it until the service answers or fails.
        JSONObject answer = RegisterManager.request("autologin", "userid=" + RegisterManager.encode(remembered.userId)
                + "&hashkey=" + RegisterManager.encode(remembered.hashKey));
        // A null password keeps whatever password saveAccount stored earlier.
        finishSignIn(answer, null);
    }

    /**
     * Signs in with the account name and password; the answer's code, 0 on success (15: wrong
     * name or password, -1: the service cannot be reached). Runs the request on the calling
     * thread.
     */
    public int signIn(String name, String pwd) {
        JSONObject answer = RegisterManager.request("login", "account=" + RegisterManager.encode(name)
                + "&pwd=" + RegisterManager.encode(pwd));
        return finishSignIn(answer, pwd);
    }

    /**
     * Third-party sign-in: asks the service's request-token URL with the command (e.g.
     * "SinaWeiBoRequestToken") and signs in with the session it answers; the answer's code.
     */
    public int signInWithToken(String url, String command) {
        JSONObject answer = null;
        try {
            // The command is URL-encoded and appended to the given URL, and the device id goes in
            // the body. Network or parse errors leave answer null, which finishSignIn reports as
            // -1.
            String text = new HttpClient2().get(url + RegisterManager.encode(command), "device=" + RegisterManager.encode(AppConfig.deviceId));
            if (text != null) {
                answer = new JSONObject(text);
            }
        } catch (IOException e) {
            DebugLog.error();
        } catch (JSONException e) {
            DebugLog.error();
        }
        return finishSignIn(answer, null);
    }

    /**
     * Takes the session of a successful answer: the account becomes current and remembered (with
     * pwd when given), the browser switches to the user's database, ACCOUNT_CHANGED and
     * LOGIN.COMPLETED are sent. Listeners hear the result either way.
     */
    private int finishSignIn(JSONObject answer, String pwd) {
        // A missing answer, or one without a code, gives -1.
        int code = answer == null ? -1 : answer.optInt("code", -1);
        // Code 0 alone is not enough: an answer without a user id fails, e.g. {"code": 0} ends as
        // -1 below.
        boolean success = code == 0 && !TextUtils.isEmpty(answer.optString("userid"));
        if (success) {
            Account signedIn = new Account();
            signedIn.userId = answer.optString("userid");
            signedIn.name = answer.optString("name");
            signedIn.hashKey = answer.optString("hashkey");
            signedIn.maxAuth = answer.optString("maxauth");
            // The session is committed before the login flag below, so anything that sees the flag
            // true (load, getAutoLoginBodyString) reads the new session.
            prefs(context).edit().putString("user_id", signedIn.userId).putString("name", signedIn.name)
                    .putString("hash_key", signedIn.hashKey).putString("max_auth", signedIn.maxAuth).commit();
            saveAccount(signedIn, pwd);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("login", true).commit();
            // The fields change together under the manager's lock, the one load also holds.
            synchronized (this) {
                account = signedIn;
                loggedIn = true;
                sessionConfirmed = true;
                loaded = true;
            }
            // Runs after the fields change, so receivers of ACCOUNT_CHANGED find the new account
            // current.
            switchDatabase(signedIn.userId);
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.garralia.LOGIN.COMPLETED"));
        } else if (code == 0) {
            // Keeps callers from mistaking an answer without a user id for success.
            code = -1;
        }
        // Listeners hear failures too; the call is posted, so they hear it after this method has
        // returned.
        notifyListeners(success);
        return code;
    }

    /** Makes the user's database (the guest's for an empty id) current and sends ACCOUNT_CHANGED. */
    private void switchDatabase(String userId) {
        String databaseName = AccountConfig.getInstance().databaseNameFor(userId);
        AccountConfig.getInstance().setDatabaseName(databaseName);
        // The new database name travels in the broadcast under the extra named by AccountConfig.
        Intent changed = new Intent(AccountConfig.getInstance().getAccountChangedAction());
        changed.putExtra(AccountConfig.getInstance().getDatabaseNameExtra(), databaseName);
        ActionBroadcastManager.getInstance().sendGlobalBroadcast(changed);
    }

    /**
     * Signs out on this device: the guest account becomes current with its database, and the
     * remembered session is dropped, so the daily auto-login does not sign the user in again. The
     * account's saved password stays for the sign-in form.
     */
    public void logout() {
        // user_id and name stay stored. Without hash_key, autoLogin returns early, and with the
        // flag false, load picks the guest.
        prefs(context).edit().remove("hash_key").remove("max_auth").commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("login", false).commit();
        synchronized (this) {
            account = new Account();
            loggedIn = false;
            sessionConfirmed = false;
            loaded = true;
        }
        // An empty id selects the guest database and broadcasts the change.
        switchDatabase("");
    }

    /**
     * Deletes the signed-in user's data on this device: the user's database and saved password.
     */
    public void clearUserData() {
        // The guest has no database or saved password of its own, so nothing is deleted.
        if (!loggedIn) {
            return;
        }
        // Open connections are closed before the database file is deleted.
        DatabaseManager.getInstance().closeAll();
        // Only data is removed: the account stays current and the flags are unchanged, so this
        // does not sign out.
        context.deleteDatabase(AccountConfig.getInstance().databaseNameFor(account.userId));
        // Uses the same encodeAccount key saveAccount wrote under, so the entry matches.
        context.getSharedPreferences("mx_account_list", Context.MODE_PRIVATE).edit()
                .remove(encodeAccount(account.name)).commit();
    }

    /** The key an account name is stored under: its UTF-8 bytes in Base64. */
    public String encodeAccount(String name) {
        try {
            // The name is trimmed first, so " bob" and "bob" share a key; "bob" becomes "Ym9i".
            // NO_WRAP keeps line breaks out of longer keys.
            return Base64.encodeToString(name.trim().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (IOException e) {
            // If UTF-8 is unavailable, the raw name serves as the key.
            return name;
        }
    }

    /**
     * The account stored under the key (see encodeAccount), or null; its fields are the user id and
     * name.
     */
    public Account queryAccount(String key) {
        JSONObject entry = savedEntry(key);
        if (entry == null) {
            return null;
        }
        Account stored = new Account();
        stored.userId = entry.optString("userid");
        stored.name = entry.optString("name");
        return stored;
    }

    /** The password saved for the account name, or null. */
    public String getSavedPassword(String name) {
        JSONObject entry = savedEntry(encodeAccount(name));
        // has tells an entry saved without a password (null) apart from one whose password is the
        // empty string.
        return entry == null || !entry.has("pwd") ? null : entry.optString("pwd");
    }

    private JSONObject savedEntry(String key) {
        // Before init nothing can be read.
        if (context == null) {
            return null;
        }
        String text = context.getSharedPreferences("mx_account_list", Context.MODE_PRIVATE).getString(key, null);
        try {
            // An entry that is not valid JSON counts as absent.
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the account in the list, with pwd when given (else the one saved before). */
    private void saveAccount(Account signedIn, String pwd) {
        // The previous entry is reused, so sign-ins without a password (auto-login, token) keep
        // the saved one.
        JSONObject entry = savedEntry(encodeAccount(signedIn.name));
        try {
            if (entry == null) {
                entry = new JSONObject();
            }
            entry.put("userid", signedIn.userId);
            entry.put("name", signedIn.name);
            if (pwd != null) {
                entry.put("pwd", pwd);
            }
        } catch (JSONException e) {
            // If the entry cannot be built, nothing is written.
            return;
        }
        context.getSharedPreferences("mx_account_list", Context.MODE_PRIVATE).edit()
                .putString(encodeAccount(signedIn.name), entry.toString()).commit();
    }

    /**
     * The URL of a command of the sign-in service; the region's host, which the mx.server setting
     * points at the replacement server.
     */
    static String serviceUrl(String command) {
        // The host gets "-cn" only when the region is "cn"; the command is appended after "/v1/".
        return "https://sns.user.vendor" + ("cn".equals(AppConfig.getRegion()) ? "-cn" : "") + ".example/v1/" + command;
    }

    private void notifyListeners(final boolean success) {
        // Copied under the lock, so the loop below runs without it and registerListener may be
        // called meanwhile.
        final ArrayList<AccountListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<AccountListener>(listeners);
        }
        // Each call makes a handler on the main looper, so listeners always run on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccountListener listener : copy) {
                    listener.onLoginFinished(success);
                }
            }
        });
    }
}

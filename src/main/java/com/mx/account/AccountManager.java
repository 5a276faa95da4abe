package com.mx.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.braretro.ActionBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The account the browser runs under. The remembered account and its session keys are kept in the
 * "mx_account" preferences; the "login" flag of the default preferences says whether it is signed
 * in (logging out clears it). While nobody is signed in the guest account, with empty fields, is
 * current. Sign-in is an outside service: signIn is a plain stand-in that accepts a remembered
 * account that has a session key.
 */
public final class AccountManager {

    private static AccountManager instance = null;

    private Context context;
    private boolean loaded;
    private boolean loggedIn;
    private Account account = new Account();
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
        this.context = context.getApplicationContext();
        AccountConfig.getInstance().init(defaultDatabaseName, databasePrefix);
        load();
    }

    /**
     * Loads the stored account if init has given the context and nothing is loaded yet.
     */
    public static void init() {
        AccountManager manager = getInstance();
        synchronized (manager) {
            if (!manager.loaded && manager.context != null) {
                manager.load();
            }
        }
    }

    private synchronized void load() {
        SharedPreferences prefs = prefs(context);
        loggedIn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false)
                && !TextUtils.isEmpty(prefs.getString("user_id", ""));
        account = loggedIn ? readAccount(prefs) : new Account();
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

    public static Account getCurrentAccount() {
        return getAccount();
    }

    /** The current user id, empty for the guest. */
    public static String getUserId() {
        return getAccount().userId;
    }

    public static String getUid() {
        return getUserId();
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

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isGuest() {
        return !getInstance().loggedIn;
    }

    public static boolean isAnonymous() {
        return isGuest();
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
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false)) {
            return "";
        }
        Account account = readAccount(prefs(context));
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
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Signs the remembered account in again. Without a remembered account nothing happens. On
     * success the browser switches to the user's database and LOGIN.COMPLETED is sent; listeners hear
     * the result of the attempt.
     */
    public void autoLogin() {
        if (context == null) {
            return;
        }
        Account remembered = readAccount(prefs(context));
        if (TextUtils.isEmpty(remembered.userId)) {
            return;
        }
        boolean success = signIn(remembered);
        if (success) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("login", true).commit();
            synchronized (this) {
                account = remembered;
                loggedIn = true;
                loaded = true;
            }
            String databaseName = AccountConfig.getInstance().databaseNameFor(remembered.userId);
            AccountConfig.getInstance().setDatabaseName(databaseName);
            Intent changed = new Intent(AccountConfig.getInstance().getAccountChangedAction());
            changed.putExtra(AccountConfig.getInstance().getDatabaseNameExtra(), databaseName);
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(changed);
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(new Intent("com.mx.garralia.LOGIN.COMPLETED"));
        }
        notifyListeners(success);
    }

    /**
     * Stand-in for the sign-in service: a remembered account with a session key is accepted.
     */
    private boolean signIn(Account account) {
        return !TextUtils.isEmpty(account.hashKey);
    }

    private void notifyListeners(final boolean success) {
        final ArrayList<AccountListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<AccountListener>(listeners);
        }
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

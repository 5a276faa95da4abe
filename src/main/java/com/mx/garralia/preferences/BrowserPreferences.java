/*
 * A process-wide singleton that must get init before use. init opens the default
 * SharedPreferences, registers itself as their change listener, initializes the SDK settings and
 * runs load, which copies each setting into the public fields with the DEFAULTS table as fallback.
 * onSharedPreferenceChanged reruns load for known keys and notifies the Observable observers with
 * the key. The WebSettingsBinding observers added through bindWebSettings then reapply JavaScript,
 * images and user agent to their WebSettings. The plain getters and putters go straight to the
 * same SharedPreferences.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import com.mx.garralia.multiplesdk.SdkProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The browser's settings, read from the default shared preferences. The public fields hold the
 * current values; when a setting changes they are read again and the observers are told, with
 * the changed key as the argument. A WebSettings bound here follows the settings until it is
 * unregistered.
 */
public final class BrowserPreferences extends Observable
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Each setting's key and default. */
    private static final Object[][] DEFAULTS = {
            {"night_mode", false},
            {"load_images", true},
            {"enable_javascript", true},
            {"fullscreen_mode", false},
            {"fullscreen_locked", false},
            {"keep_screen_on", false},
            {"screen_orientation", "auto"},
            {"server_url", ""},
            {"home_page", "mx://home"},
            {"js_install_mode", "installJs"},
            {"auto_next_page", false},
            {"simple_mode", false},
            {"next_page_limited", false},
            {"next_page_forced", false},
            {"underline_mode", "default"},
            {"new_window_mode", "new"},
            {"show_side_toolbar", false},
            {"side_toolbar_height", 0},
            {"page_updown_y", 0},
            {"page_landscape_updown_y", 0},
            {"sync_policy", SyncPolicy.Auto_WIFI.name()},
            {"auto_resume_transfers", true},
            {"tab_sync", false},
            {"tab_sync_paused", false},
            {"enable_gestures", true},
            {"show_security_warnings", true},
            {"ua_type", ""},
            {"night_mode_dialog_not_prompt", false},
            {"preread_mode", false},
            // Read by ReaderModeManager; PreferenceObserver refreshes the reader when it flips.
            {"reader_mode", true},
            {"reader_auto_update", false},
    };

    /** Keys that LegacyWebSettings.applyPreferences reads. */
    private static final Set<String> WEB_KEYS = new HashSet<String>(Arrays.asList(
            "default_zoom", "flash_controls", "load_page", "enable_auto_reflow"));

    /**
     * Created lazily under the class lock in getInstance; prefs and context stay null until init,
     * so any method reading prefs before it throws NullPointerException.
     */
    private static BrowserPreferences instance = null;

    public boolean nightMode = false;
    public boolean autoLoadImage = true;
    public boolean fullscreenMode = false;
    /** The kind of fullscreen: the status bar stays (auto) or hides too (complete). */
    public boolean autoFullscreen = true;
    public boolean completeFullscreen = false;
    /** Fullscreen may not be turned on. */
    public boolean fullscreenLocked = false;
    public boolean keepScreenOn = false;
    /** "portrait", "landscape" or "auto". */
    public String screenOrientation = "auto";
    /** The server the user set; empty for the built-in one. */
    public String serverUrl = "";
    /** "installJs" installs the page scripts' Java objects in each new WebView. */
    public String jsInstallMode = "installJs";
    public boolean autoNextPage = false;
    public boolean simpleMode = false;
    public boolean nextPageLimited = false;
    public boolean nextPageForced = false;
    /** "display", "hide" or "default": how page links are underlined. */
    public String underlineMode = "default";
    /** "current" opens a page's new windows in the current tab, anything else in a new tab. */
    public String newWindowMode = "new";
    public boolean showSideToolbar = false;
    public int sideToolbarHeight = 0;
    public int portraitToolbarY = 0;
    public int landscapeToolbarY = 0;
    public SyncPolicy syncPolicy = SyncPolicy.Auto_WIFI;
    public boolean autoResumeTransfers = true;
    public boolean tabSyncEnabled = false;
    public boolean tabSyncPaused = false;
    /** Turning night mode on no longer shows the brightness dialog. */
    public boolean nightModeDialogNotPrompt = false;
    /** Preread: the next page of a site is loaded ahead. */
    public boolean prereadMode = false;

    /**
     * Copied from DEFAULTS in the constructor. bool, integer and string cast the entry, so a key
     * missing here gives null and throws NullPointerException on unboxing, and a default of
     * another type throws ClassCastException.
     */
    private final Map<String, Object> defaults = new HashMap<String, Object>();
    /**
     * One observer per WebSettings, so binding the same settings twice returns the first observer
     * instead of adding a second. The map keeps each settings object until unregisterSettings
     * removes it.
     */
    private final Map<WebSettings, Observer> boundSettings = new HashMap<WebSettings, Observer>();
    private Context context;
    private SharedPreferences prefs;

    private BrowserPreferences() {
        for (Object[] entry : DEFAULTS) {
            defaults.put((String) entry[0], entry[1]);
        }
    }

    public static synchronized BrowserPreferences getInstance() {
        if (instance == null) {
            instance = new BrowserPreferences();
        }
        return instance;
    }

    /**
     * Opens the default shared preferences, reads the settings and starts following changes.
     */
    public void init(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // SharedPreferences keeps its listeners only weakly; the singleton stays reachable, so
        // this registration lasts.
        prefs.registerOnSharedPreferenceChangeListener(this);
        SdkProvider.getInstance().getSettings().initialize(this.context);
        // load runs last because it ends by handing prefs to the SDK settings, which must be
        // initialized first.
        load();
    }

    /**
     * Stores the default of every setting that has no value yet.
     */
    public void initDefaults(Context context) {
        // Needs init first, since prefs is null before it.
        SharedPreferences.Editor editor = prefs.edit();
        for (Object[] entry : DEFAULTS) {
            String key = (String) entry[0];
            // Values the user already has are never overwritten; only missing keys get their
            // default.
            if (prefs.contains(key)) {
                continue;
            }
            Object value = entry[1];
            // The write follows the default's Java type; DEFAULTS holds only Boolean, Integer and
            // String values, and anything else would be cast to String and throw.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        // commit writes synchronously, and each key it adds reaches onSharedPreferenceChanged,
        // which reloads the fields and notifies observers.
        editor.commit();
    }

    private void load() {
        // autoFullscreen and completeFullscreen are not read here and keep their initial values.
        nightMode = bool("night_mode");
        autoLoadImage = bool("load_images");
        fullscreenMode = bool("fullscreen_mode");
        fullscreenLocked = bool("fullscreen_locked");
        keepScreenOn = bool("keep_screen_on");
        screenOrientation = string("screen_orientation");
        serverUrl = string("server_url");
        jsInstallMode = string("js_install_mode");
        autoNextPage = bool("auto_next_page");
        simpleMode = bool("simple_mode");
        nextPageLimited = bool("next_page_limited");
        nextPageForced = bool("next_page_forced");
        underlineMode = string("underline_mode");
        newWindowMode = string("new_window_mode");
        showSideToolbar = bool("show_side_toolbar");
        sideToolbarHeight = integer("side_toolbar_height");
        portraitToolbarY = integer("page_updown_y");
        landscapeToolbarY = integer("page_landscape_updown_y");
        try {
            // A stored name that is not a SyncPolicy constant falls back to Auto_WIFI instead of
            // throwing.
            syncPolicy = SyncPolicy.valueOf(string("sync_policy"));
        } catch (IllegalArgumentException e) {
            syncPolicy = SyncPolicy.Auto_WIFI;
        }
        autoResumeTransfers = bool("auto_resume_transfers");
        tabSyncEnabled = bool("tab_sync");
        tabSyncPaused = bool("tab_sync_paused");
        nightModeDialogNotPrompt = bool("night_mode_dialog_not_prompt");
        prereadMode = bool("preread_mode");
        // Runs after every field is set, passing the whole preferences to the SDK settings.
        SdkProvider.getInstance().getSettings().applyPreferences(prefs);
    }

    private boolean bool(String key) {
        // getBoolean throws ClassCastException when the stored value under the key has another
        // type; the same holds for getInt and getString below.
        return prefs.getBoolean(key, (Boolean) defaults.get(key));
    }

    private int integer(String key) {
        return prefs.getInt(key, (Integer) defaults.get(key));
    }

    private String string(String key) {
        return prefs.getString(key, (String) defaults.get(key));
    }

    /**
     * A setting changed: the fields are read again and the observers told.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys in DEFAULTS or WEB_KEYS reload; a null key and any other key are ignored, so
        // writes such as browser_brightness or webview_load_mode notify no one.
        if (key == null || !(defaults.containsKey(key) || WEB_KEYS.contains(key))) {
            return;
        }
        load();
        // Without setChanged, Observable's notifyObservers sends nothing.
        setChanged();
        // Observers run synchronously, here, on the thread delivering the change;
        // WebSettingsBinding ignores the key and reapplies everything.
        notifyObservers(key);
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public String getBrowserHomeUrl() {
        return string("home_page");
    }

    /** Gestures on the page: the activity's touch interceptor sees the touches. */
    public boolean isTouchInterceptEnabled() {
        return bool("enable_gestures");
    }

    /** Pages with certificate errors ask the user before going on. */
    public boolean isSecurityWarningEnabled() {
        return bool("show_security_warnings");
    }

    /** The user chose a user agent ("ua_type" holds it); empty means the WebView's own. */
    public boolean isUserAgentOverridden() {
        // Only the length is checked, so any non-empty value counts, even blank spaces.
        return string("ua_type").length() > 0;
    }

    /**
     * The entry of a list preference whose value is the given one, or null.
     */
    public CharSequence getListSummary(int entriesRes, int valuesRes, String value) {
        // Needs init for the context. The loop stops at the shorter array; a null value or one
        // matching nothing returns null. For example, values {"auto","portrait"}, entries
        // {"Auto","Portrait"} and value "portrait" give "Portrait".
        CharSequence[] entries = context.getResources().getTextArray(entriesRes);
        CharSequence[] values = context.getResources().getTextArray(valuesRes);
        for (int i = 0; i < values.length && i < entries.length; i++) {
            if (values[i].toString().equals(value)) {
                return entries[i];
            }
        }
        return null;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /** Writes at once in memory; commit() writes to disk. */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Writes at once in memory; commit() writes to disk. */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Writes at once in memory; commit() writes to disk. */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** Writes at once in memory; commit() writes to disk. */
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Drops the key; at once in memory. */
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Writes the value to disk before returning. */
    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /** Writes the values put so far to disk. */
    public void commit() {
        prefs.edit().commit();
    }

    /** Writes the values put so far to disk through the given preferences. */
    public void save(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().commit();
    }

    /**
     * The window brightness the user saved, 0 to 100; -1, the system's own, until one is saved.
     */
    public int getBrightness() {
        // The brightness is stored as a string: text that is not a number throws
        // NumberFormatException, and a non-string value under the key throws ClassCastException.
        return Integer.parseInt(prefs.getString("browser_brightness", "-1"));
    }

    /** Preread loads pages ahead in the WebView: the load mode is turned on and stays on. */
    public void applyWebviewLoadMode() {
        // Goes through putBoolean, so the write is applied asynchronously; the key is not in
        // DEFAULTS or WEB_KEYS, so observers are not told.
        putBoolean("webview_load_mode", true);
    }

    /**
     * Binds a WebView's settings to the preferences: the returned observer applies them, now when
     * the caller updates it and again on every change, until unregisterSettings.
     */
    public Observer bindWebSettings(WebSettings settings) {
        Observer observer = boundSettings.get(settings);
        if (observer == null) {
            observer = new WebSettingsBinding(settings);
            boundSettings.put(settings, observer);
            // Once added, the observer is called on every later accepted change, and the map entry
            // lets unregisterSettings find it.
            addObserver(observer);
        }
        return observer;
    }

    public void unregisterSettings(WebSettings settings) {
        // Unknown settings are ignored; afterwards the WebSettings stops following changes and can
        // be bound again for a new observer.
        Observer observer = boundSettings.remove(settings);
        if (observer != null) {
            deleteObserver(observer);
        }
    }

    /**
     * Applies the preferences to one WebSettings.
     */
    private static final class WebSettingsBinding implements Observer {
        private final WebSettings settings;

        WebSettingsBinding(WebSettings settings) {
            this.settings = settings;
        }

        @Override
        public void update(Observable observable, Object arg) {
            // The cast means this observer works only when added to a BrowserPreferences, as
            // bindWebSettings does.
            BrowserPreferences bp = (BrowserPreferences) observable;
            // The SDK settings go first, so where they touch JavaScript, images or user agent, the
            // three calls below are the ones that stay.
            SdkProvider.getInstance().getSettings().applySettings(settings);
            // enable_javascript has no field; it is read from prefs on each update.
            settings.setJavaScriptEnabled(bp.bool("enable_javascript"));
            settings.setLoadsImagesAutomatically(bp.autoLoadImage);
            // Passing null returns the WebView to its default user agent.
            settings.setUserAgentString(bp.isUserAgentOverridden() ? bp.string("ua_type") : null);
        }
    }
}

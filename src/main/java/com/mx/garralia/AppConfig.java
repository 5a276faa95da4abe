/*
 * Holder for app-wide settings, kept mostly in static fields, plus a lazily created singleton that
 * carries the few instance values. init(Context) runs once, early, with any context. It keeps the
 * application context, reads the package and debug values, calls the static init() for the locale,
 * then sets the screen class, device identifiers, storage folders and server addresses. The device
 * id is computed before the vote URLs that embed it. The URL helpers read these statics, so before
 * init they give defaults or empty strings.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.mx.garralia.util.HashUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The app's configuration: device, build and server values that the whole app reads.
 * init(Context) fills them from the package, the device and the locale; until then they hold
 * their defaults.
 */
public final class AppConfig {

    /** The distribution channel of this build. */
    public static String channelId = "default";

    /** The app name the account server gives its auth keys for. */
    public static String authApp = "mxbrowser";

    /** The source revision of this build. */
    public static String svnRevision = "0";

    /**
     * Filled from PackageInfo by init; they stay empty and 0 if the package lookup fails.
     */
    public static String versionName = "";
    public static int versionCode = 0;
    public static String packageName = "";
    /** The skin the app is built with: its own package, whose resources are the default skin. */
    public static String builtInSkinPackage = "";

    /** Build.VERSION.SDK_INT. */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /** Build.VERSION.RELEASE, e.g. "4.4.2". */
    public static String sysReleaseVersion = Build.VERSION.RELEASE;
    /** The system name and release, e.g. "Android4.4.2". */
    public static String systemVersion = "Android" + Build.VERSION.RELEASE;
    public static String deviceModel = Build.MODEL;

    /** The locale's language, e.g. "zh" or "en". */
    public static String language = "";
    /** The locale's country, e.g. "CN" or "US". */
    public static String country = "";
    /** The whole locale, e.g. "zh_CN". */
    public static String location = "";

    /** "tablet10" on extra large screens, "phone" on every other. */
    public static String deviceType = "phone";
    /** Width and height in pixels, e.g. "1080x1920". */
    public static String screenSize = "";

    /**
     * Each falls back to an empty string when the system has no value or refuses access, so
     * deviceId can still be computed.
     */
    public static String androidId = "";
    public static String imei = "";
    public static String macAddress = "";
    /** The id this app gives the device: a hash of the android id, imei and mac address. */
    public static String deviceId = "";

    /** Base of the server config, ends with "/". The preference observer may set it. */
    public static String serverUrl = "";
    /** The server config that AppSettings loads, built from serverUrl. */
    public static String configUrl = "";
    /**
     * Base of the feedback addresses; the feedback URL methods append a path and the device id to
     * it.
     */
    public static String feedbackUrl = "http://feedback.example/mobile/";
    /** The quick-dial carousel service: takes an "idlist" POST and returns the changed dials. */
    public static String CAROUSEL_URL = "http://mm.browser.example/webapp/carousel.php";

    /** Folder of the reader's channel icons; ends with the separator. */
    public static String ICON_CACHE_DIR = "";
    /** Folder of the downloaded touch icons of pages given a home screen shortcut. */
    public static String touchIconDir = "";
    /** Local folder of the tab sync files. */
    public static String tabSyncDir = "";
    /** Local folder of the cloud disk files, given when the disk registers with file sync. */
    public static String diskAppParam = "";
    /** Folder that downloads are saved in; ends with the separator. */
    public static String downloadDir = "";

    /** Gives this device's rating state: a number, 0 while it has not rated the app. */
    public static String voteStatusUrl = "";
    /** Sets this device's rating state: %status% is replaced with the number. */
    public static String VOTE_STATUS_URL = "";

    /** Whether the network was up when the app started. */
    public static boolean networkAvailable = false;
    /** Whether the installed WeChat can share to the timeline. */
    public static boolean wechatTimelineSupported = false;

    /**
     * Returned by getConfigHost; init builds serverUrl from it.
     */
    private static final String CONFIG_HOST = "config.example";

    /**
     * Created on the first getInstance call; only the instance values live here, and everything
     * else is static.
     */
    private static AppConfig instance = null;

    /** Whether the package is debuggable. */
    public boolean debugMode = false;

    /** The app's own folder for the files it keeps (GestureManager's MxGestures). */
    public String storagePath = "";

    private Context appContext = null;
    /**
     * True for large and extra large screen layouts, whereas deviceType marks only extra large
     * ones.
     */
    private boolean largeScreen = false;

    private AppConfig() {
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Reads the locale values again, since the user may change the system language while the
     * app runs.
     */
    public static void init() {
        Context context = getInstance().appContext;
        // Before init(Context) there is no context, so the JVM default locale is used.
        Locale locale = context != null ? context.getResources().getConfiguration().locale : null;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        language = locale.getLanguage();
        country = locale.getCountry();
        location = locale.toString();
    }

    /**
     * True until init(Context) stores a context; the static init() does not change it.
     */
    public boolean needsInit() {
        return appContext == null;
    }

    /**
     * Reads the package, device, locale and screen values and sets the server addresses.
     */
    public void init(Context context) {
        // The application context outlives any activity that is passed in; the given context is
        // used only when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        packageName = appContext.getPackageName();
        builtInSkinPackage = packageName;
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName != null ? info.versionName : "";
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApplicationInfo appInfo = appContext.getApplicationInfo();
        // A bit test on the manifest's debuggable flag.
        debugMode = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // The static overload reads the locale from the context stored just above.
        init();

        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
        // The size bits are masked out of screenLayout; the size constants rise from small to
        // extra large, so >= selects that size and anything bigger.
        int layoutSize = appContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        largeScreen = layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        deviceType = layoutSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE ? "tablet10" : "phone";

        androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // Reading the IMEI may need a phone permission; a refusal leaves the value empty.
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm != null && tm.getDeviceId() != null ? tm.getDeviceId() : "";
        } catch (SecurityException e) {
            imei = "";
        }
        try {
            WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm != null ? wm.getConnectionInfo() : null;
            macAddress = wifi != null && wifi.getMacAddress() != null ? wifi.getMacAddress() : "";
        } catch (SecurityException e) {
            macAddress = "";
        }
        // Concatenates the three identifiers and Build.SERIAL and hashes the bytes with
        // HashUtils.md5; empty parts simply drop out, and the id stays the same across runs as
        // long as its inputs do.
        deviceId = HashUtils.md5((androidId + imei + macAddress + Build.SERIAL).getBytes());

        storagePath = appContext.getFilesDir().getPath();
        File cacheDir = appContext.getCacheDir();
        ICON_CACHE_DIR = new File(cacheDir, "icons").getPath() + File.separator;
        touchIconDir = new File(cacheDir, "touchicons").getPath();
        // getDir creates the folder if needed inside the app's private data.
        tabSyncDir = appContext.getDir("tabsync", Context.MODE_PRIVATE).getPath();
        diskAppParam = appContext.getDir("disk", Context.MODE_PRIVATE).getPath();
        // The public Downloads folder of external storage, shared with other apps.
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separator;

        // The vote URLs embed deviceId, so they must be built after it; the %status% placeholder
        // stays for the caller to replace.
        voteStatusUrl = "http://vote.example/status?d=" + deviceId;
        VOTE_STATUS_URL = voteStatusUrl + "&status=%status%";

        // configUrl is derived only here, so a later change to serverUrl leaves configUrl as it
        // was computed here.
        serverUrl = "http://" + getConfigHost() + "/";
        configUrl = serverUrl + "config";
    }

    public Context getAppContext() {
        return appContext;
    }

    /** The host of the server config. */
    public static String getConfigHost() {
        return CONFIG_HOST;
    }

    /** "cn" in China, "com" elsewhere. */
    public static String getRegion() {
        // Case-insensitive, so "cn" and "CN" both give "cn"; before init, country is empty and
        // gives "com".
        return "CN".equalsIgnoreCase(country) ? "cn" : "com";
    }

    public static String getLanguage() {
        return language;
    }

    /** The language of the context's current locale. */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the language cached by init when the configuration has no locale.
        return locale != null ? locale.getLanguage() : language;
    }

    /** How many replies to this device's feedback wait: the server answers {"messages": n}. */
    public static String getFeedbackCheckUrl() {
        // Before init, deviceId is empty, so the query carries an empty d value.
        return feedbackUrl + "check?d=" + deviceId;
    }

    /** The feedback page of this device, with the replies to it. */
    public static String getFeedbackPageUrl() {
        return feedbackUrl + "?d=" + deviceId;
    }

    /** Quick dials are stored per language. */
    public static String getQuickDialOwner() {
        return getLanguage();
    }

    /** The id the cloud services know this device by. */
    public static String getDeviceCloudId() {
        return deviceId;
    }

    /**
     * True only when init classed the screen as extra large.
     */
    public boolean isTablet() {
        return "tablet10".equals(deviceType);
    }

    public boolean isLargeScreen() {
        return largeScreen;
    }

    /** The reader news is shown on phones; tablets have their own home. */
    public boolean isNewsEnabled() {
        return !isTablet();
    }

    /**
     * Read mode closes when its next page failed to load without a network, since pulling again
     * cannot help; with a network the user may pull again.
     */
    public boolean shouldExitOnLoadFail() {
        return !networkAvailable;
    }

    /**
     * Sharing goes straight to the apps that take a shared text (command 32925) unless WeChat can
     * take it, in which case the share popup offers both.
     */
    public boolean useCommandShare() {
        return !wechatTimelineSupported;
    }

    /**
     * The client's identity as a query string: package, version, channel, language, country,
     * device type, sdk and device id.
     */
    public String getClientInfo() {
        // Example: package com.x, version 1.2, code 12, channel default, locale en_US, a phone on
        // sdk 19 gives pn=com.x&v=1.2&vc=12&ch=default&l=en&c=US&dt=phone&sdk=19&d= followed by
        // the device id. deviceType, the numbers and deviceId are appended without encoding.
        return "pn=" + encode(packageName)
                + "&v=" + encode(versionName)
                + "&vc=" + versionCode
                + "&ch=" + encode(channelId)
                + "&l=" + encode(language)
                + "&c=" + encode(country)
                + "&dt=" + deviceType
                + "&sdk=" + sdkVersion
                + "&d=" + deviceId;
    }

    /**
     * Appends the client info to a server URL. An empty URL stays empty.
     */
    public String buildUrl(String url) {
        // A null URL is returned as null.
        if (url == null || url.length() == 0) {
            return url;
        }
        // A URL that already has a query gets '&', and others get '?': "a/b" becomes "a/b?pn=..."
        // and "a/b?x=1" becomes "a/b?x=1&pn=...".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + getClientInfo();
    }

    /**
     * Trims a URL the server sent and gives it "http://" when it has no scheme.
     */
    public String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.length() > 0 && url.indexOf(':') < 0) {
            url = "http://" + url;
        }
        return url;
    }

    private static String encode(String s) {
        try {
            // Null becomes an empty string; UTF-8 is a charset that every Java platform must
            // support, so the fallback to the raw string does not happen in practice.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}

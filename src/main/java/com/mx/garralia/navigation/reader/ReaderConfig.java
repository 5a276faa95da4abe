/*
 * Collects the reader's static settings in one place. The address templates and default channel
 * lists are constants. The getters read the locale, region, network state and font preference at
 * each call, so every request carries the values current at that moment. Nothing is cached, so a
 * changed locale or region shows up in the next address built.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;

import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;

import java.util.Locale;

/**
 * Reader server addresses, the default channels and the values sent with each request. In the
 * addresses, %domain% stands for the region ("cn" or "com"); the other %name% parts are filled by
 * the caller or by ReaderModeManager.buildChannelUrl.
 */
public final class ReaderConfig {
    /** The channel catalogue; answers {"version","channel":[...]}. */
    public static final String CATEGORY_URL = "http://reader.%domain%.example/reader/category?local_version=%local_version%";

    /** The news of one channel; answers a JSON array of news. */
    public static final String CHANNEL_URL = "http://reader.%domain%.example/reader/news?section_id=%section_id%&size=%size%&unread=%unread%&info_type=%info_type%&type=%type%&lang=%lang%";

    /** The news of an RSS channel; answers {"section_id","title","data"} with the array in data. */
    public static final String RSS_CHANNEL_URL = "http://reader.%domain%.example/reader/rss?section_id=%section_id%&size=%size%&unread=%unread%&info_type=%info_type%&type=%type%&lang=%lang%";

    /** The hot news pushed to this device; answers one news with its section_id. */
    public static final String HOT_NEWS_URL = "http://reader.%domain%.example/reader/hot?device_id=%device_id%";

    /** Channels every new install starts with, at positions 0 upward. */
    public static final String[] sectionIds = new String[] { "1", "2", "3", "4", "5" };

    /** The icon of each default channel, in the order of sectionIds. */
    public static final String[] iconUrls = new String[] {
            "http://reader.com.example/reader/icon/1.png",
            "http://reader.com.example/reader/icon/2.png",
            "http://reader.com.example/reader/icon/3.png",
            "http://reader.com.example/reader/icon/4.png",
            "http://reader.com.example/reader/icon/5.png" };

    /**
     * Only static members, so no instance is ever made.
     */
    private ReaderConfig() {
    }

    /**
     * The locale code channels are stored under, language and country, e.g. "en_US".
     */
    public static String getLanguage() {
        // Read at each call, so a locale changed while the app runs goes into the next request. A
        // locale with no country gives a trailing underscore, e.g. "en_".
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * The value put in for %domain% in every address ReaderModeManager builds, read from AppConfig
     * at each call.
     */
    public static String getDomain() {
        return AppConfig.getRegion();
    }

    /**
     * "2" asks for the full text of each news, "1" for the summary only. The full text is asked
     * for when the caller wants it or when Wi-Fi is up.
     */
    public static String getInfoType(Context context, boolean detailed) {
        // A caller's explicit request wins without any network check. Otherwise the Wi-Fi check
        // decides, so the same caller gets summaries over mobile data.
        if (detailed || NetworkUtils.isWifiAvailable(context)) {
            return "2";
        }
        return "1";
    }

    /**
     * The article text size in px that the reader's font button set ("rss_readmode_font_size":
     * 16, 20 or 28), 20 until it is used.
     */
    public static String getFontSize() {
        // Returned as text because it goes straight into a style attribute or back to the page
        // script.
        return String.valueOf(BrowserPreferences.getInstance().getInt("rss_readmode_font_size", 20));
    }

    /**
     * How many news one channel load asks for.
     */
    public static int getDefaultPosition() {
        // A fixed 20, which callers put into %size% of a channel address.
        return 20;
    }
}

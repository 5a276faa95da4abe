/*
 * Gathers the reader's static helpers: the preference switches, the self-requeuing background
 * update, address builders that fill the ReaderConfig templates, and local image paths under the
 * icon cache. The only shared state is autoUpdateTask. It is guarded by the class lock, so
 * scheduleAutoUpdate and the task's own stop check never leave two timers queued. extractImages
 * and getLocalImagePath both name an image by HashUtils.md5 of its url, so an offline download and
 * the article page agree on one file per image.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.AppConfig;
import com.mx.garralia.util.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reader's on/off switch and background update, and the helpers that build its server
 * addresses and local image paths.
 */
public final class ReaderModeManager {
    /** Time between two background updates, three hours. */
    private static final long AUTO_UPDATE_INTERVAL = 3 * 60 * 60 * 1000L;

    private static final Pattern IMG_SRC = Pattern.compile(
            "<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * Non-null while a task is queued. It is written only under the class lock, in
     * scheduleAutoUpdate and AutoUpdateTask.run.
     */
    private static AutoUpdateTask autoUpdateTask;

    private ReaderModeManager() {
    }

    /**
     * Whether the reader pages are on; the "reader_mode" preference, on unless the user turned it
     * off.
     */
    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reader_mode", true);
    }

    /**
     * Called when the switch changed: a reader that is now on syncs its catalogue and channels.
     */
    public static void refresh(Context context) {
        if (isEnabled(context)) {
            // A switch that went off does nothing here; only one turned on starts the sync.
            ReaderManager.getInstance(context).refresh();
        }
    }

    /**
     * Whether the reader updates itself in the background; the "reader_auto_update" preference,
     * off unless set.
     */
    public static boolean isAutoUpdateEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reader_auto_update", false);
    }

    /**
     * Starts the background update: every three hours the subscribed channels are downloaded for
     * offline reading, which the offline task does only on Wi-Fi. Later calls keep the one
     * already running.
     */
    public static synchronized void scheduleAutoUpdate(Context context) {
        // The null check makes repeated calls do nothing while a task is alive. The first run
        // comes one interval after this call, not at once.
        if (autoUpdateTask == null) {
            // The application context is kept, so the long-lived task holds no activity.
            autoUpdateTask = new AutoUpdateTask(context.getApplicationContext());
            AsyncQueue.getInstance().postDelayed(autoUpdateTask, AUTO_UPDATE_INTERVAL);
        }
    }

    /**
     * Whether the channel's tile is read again after every load of its news, even one that
     * brought none: an RSS channel's load can rename it or move it under another parent
     * (ReaderManager.fetchChannel).
     */
    public static boolean needsRefresh(String sectionId) {
        return isRssChannel(sectionId);
    }

    /**
     * Whether the channel holds an icon of its own (stored by the catalogue sync).
     */
    public static boolean hasSectionIcon(String sectionId) {
        // Only whether a row matches matters. The cursor is closed in finally even if getCount
        // throws.
        Cursor cursor = NewsDbHelper.getDatabase().query("reader", new String[] { "_id" },
                "section_id=? AND icon IS NOT NULL", new String[] { sectionId }, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * RSS channels have ids starting with "rss_"; their news comes from RSS_CHANNEL_URL.
     */
    public static boolean isRssChannel(String sectionId) {
        // Null and plain ids are not RSS. The check is case-sensitive, so "RSS_1" is not an RSS
        // id.
        return sectionId != null && sectionId.startsWith("rss_");
    }

    /**
     * Fills a channel address: %domain%, %section_id%, %size% (how many news), %unread% (the
     * channel's unread count), %info_type% ("1" or "2"), %type% ("top" for the newest) and
     * %lang%.
     */
    public static String buildChannelUrl(String template, String sectionId, int position,
            int unreadCount, String infoType, String type) {
        // Of the inserted values, only sectionId is URL-encoded; the domain, language, infoType
        // and type go in as given. Each placeholder is replaced wherever it appears, and one that
        // is missing from the template is skipped. E.g. section "3", position 20, unread 5,
        // infoType "1" and type "top" give
        // ...section_id=3&size=20&unread=5&info_type=1&type=top&lang=en_US.
        return template.replace("%domain%", ReaderConfig.getDomain())
                .replace("%section_id%", Uri.encode(sectionId))
                .replace("%size%", String.valueOf(position))
                .replace("%unread%", String.valueOf(unreadCount))
                .replace("%info_type%", infoType)
                .replace("%type%", type)
                .replace("%lang%", ReaderConfig.getLanguage());
    }

    /**
     * Asks the image server for the given size, e.g. "268x228", as a "size" query parameter.
     */
    public static String buildIconUrl(String iconUrl, String size) {
        // A null or empty address comes back unchanged, so a channel without a picture still
        // yields no URL.
        if (TextUtils.isEmpty(iconUrl)) {
            return iconUrl;
        }
        // The separator depends on whether a query already exists. With "268x228", "a.png" gives
        // "a.png?size=268x228" and "a.png?v=2" gives "a.png?v=2&size=268x228".
        return iconUrl + (iconUrl.indexOf('?') < 0 ? "?" : "&") + "size=" + Uri.encode(size);
    }

    /**
     * The page of one news; from tells the server where the reader came from, e.g. "hot".
     */
    public static String buildNewsUrl(String sectionId, int id, String from) {
        // The region goes in unencoded, sectionId and from are encoded, and id is a plain number.
        return "http://reader." + ReaderConfig.getDomain() + ".example/reader/article?section_id="
                + Uri.encode(sectionId) + "&id=" + id + "&from=" + Uri.encode(from);
    }

    /**
     * The full text of one news, answered as HTML; type is "normal" for a news of a channel list,
     * "hot" for a pushed one.
     */
    public static String getBodyUrl(String sectionId, int id, String type) {
        return "http://reader." + ReaderConfig.getDomain() + ".example/reader/body?section_id="
                + Uri.encode(sectionId) + "&id=" + id + "&type=" + Uri.encode(type);
    }

    /**
     * Makes the server-relative addresses in a news body ("/..." in src or href) point at the
     * reader server of the domain.
     */
    public static String convertInfo(String info, String domain) {
        // A null body comes back as null instead of throwing.
        if (info == null) {
            return null;
        }
        String base = "http://reader." + domain + ".example/";
        // Only double-quoted attributes that start with a slash are rewritten, e.g.
        // src="/img/a.png" becomes the reader server base followed by img/a.png. Single-quoted and
        // absolute addresses are left as they are.
        return info.replace("src=\"/", "src=\"" + base)
                .replace("href=\"/", "href=\"" + base);
    }

    /**
     * The images of a news body: each entry holds the image address and the name its local copy
     * gets.
     */
    public static ArrayList<String[]> extractImages(String html) {
        ArrayList<String[]> images = new ArrayList<String[]>();
        // Null or empty html gives an empty list, never null.
        if (TextUtils.isEmpty(html)) {
            return images;
        }
        Matcher matcher = IMG_SRC.matcher(html);
        while (matcher.find()) {
            String url = matcher.group(1);
            // Relative and data addresses are skipped, so only remotely fetchable images get an
            // entry. A url that appears twice gives two entries with the same name.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // The name is the md5 of the url. getLocalImagePath picks the same name when its
                // key is empty, so both find one file.
                images.add(new String[] { url, HashUtils.md5(url.getBytes()) });
            }
        }
        return images;
    }

    /**
     * The folder holding the downloaded images of one news.
     */
    public static String getNewsImageDir(String sectionId, int id) {
        // E.g. section "3" and news 17 give ICON_CACHE_DIR followed by news/3/17.
        return AppConfig.ICON_CACHE_DIR + "news" + File.separator + sectionId + File.separator + id;
    }

    /**
     * Where the image url of one news is kept, under the name key, or a name made from the url
     * when key is empty. The folder is created.
     */
    public static String getLocalImagePath(String sectionId, int id, String url, String key) {
        File dir = new File(getNewsImageDir(sectionId, id));
        // The folder is created here, so a caller can write to the returned path at once. A folder
        // that already exists is left as it is.
        dir.mkdirs();
        if (TextUtils.isEmpty(key)) {
            // A null or empty key falls back to a name made from the url, so url must then be
            // non-null.
            key = HashUtils.md5(url.getBytes());
        }
        return new File(dir, key).getPath();
    }

    /**
     * The address the article page shows the local copy of an image by (see getLocalImagePath).
     */
    public static String getImageUrl(String sectionId, int id, String url, String key) {
        // Building this address also creates the news' image folder, through getLocalImagePath.
        return "file://" + getLocalImagePath(sectionId, id, url, key);
    }

    /**
     * The picture the article page shows where an image could not be downloaded; one picture
     * serves every font size.
     */
    public static String getDefaultImageUrl(String fontSize) {
        return "file:///android_asset/rss_image_default.png";
    }

    /**
     * A fetched full text as the article page shows it: server-relative addresses made absolute
     * and the text set in the reader's font size (px). rss_read.html changes the size later
     * through its class rss_body.
     */
    public static String buildBody(String body, String fontSize) {
        // The font size goes into an inline style, e.g. "20" gives <div class="rss_body"
        // style="font-size:20px">...</div>.
        return "<div class=\"rss_body\" style=\"font-size:" + fontSize + "px\">"
                + convertInfo(body, ReaderConfig.getDomain()) + "</div>";
    }

    /** The unread news of all channels together: the count of the home page's reader badge. */
    public static int getUpdateCount() {
        // Sums the unread counts that NewsDbHelper keeps per channel; with no channels the result
        // is 0.
        int count = 0;
        for (int unread : NewsDbHelper.getUnreadCounts().values()) {
            count += unread;
        }
        return count;
    }

    /**
     * The news id in a bookmark's old_section_id, "<section id>_<news id>" (the key its icon is
     * cached under); 0 when it has none.
     */
    public static int getItemId(String oldSectionId) {
        // lastIndexOf splits at the last underscore, so a section id that itself holds underscores
        // still works: "rss_12_345" gives news 345 and section "rss_12".
        int index = oldSectionId == null ? -1 : oldSectionId.lastIndexOf('_');
        try {
            // A null value, one without an underscore, or a tail that is not a number gives 0,
            // e.g. "rss_abc" gives 0.
            return index < 0 ? 0 : Integer.parseInt(oldSectionId.substring(index + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The section id in a bookmark's old_section_id, "<section id>_<news id>".
     */
    public static String getSectionType(String oldSectionId) {
        int index = oldSectionId == null ? -1 : oldSectionId.lastIndexOf('_');
        // Without an underscore the whole value is returned, and null stays null.
        return index < 0 ? oldSectionId : oldSectionId.substring(0, index);
    }

    /**
     * Writes the count to every reader row of the channel. A section id with no row changes
     * nothing.
     */
    public static void setUnreadCount(String sectionId, int count) {
        ContentValues values = new ContentValues();
        values.put("unread_count", count);
        NewsDbHelper.getDatabase().update("reader", values, "section_id=?", new String[] { sectionId });
    }

    /**
     * Runs the offline download, then queues itself again; stops once the auto-update preference
     * is off.
     */
    private static final class AutoUpdateTask implements Runnable {
        /**
         * The application context that scheduleAutoUpdate passed in.
         */
        final Context context;

        AutoUpdateTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The check and the clearing of autoUpdateTask share the class lock with
            // scheduleAutoUpdate. So a preference turned back on after this stop lets the next
            // call start a fresh task.
            synchronized (ReaderModeManager.class) {
                if (!isAutoUpdateEnabled(context)) {
                    autoUpdateTask = null;
                    return;
                }
            }
            // While the preference stays on, the task queues itself again after every run, so the
            // check above is the only way the cycle ends.
            ReaderManager.getInstance(context).scheduleOfflineDownload();
            AsyncQueue.getInstance().postDelayed(this, AUTO_UPDATE_INTERVAL);
        }
    }
}

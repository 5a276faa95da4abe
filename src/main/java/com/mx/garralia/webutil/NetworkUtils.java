/*
 * Static helpers the browser shares: the server rewrite both HTTP clients apply to .example hosts,
 * connectivity checks, and a receiver that turns connectivity changes into local action
 * broadcasts. Others handle screen and window queries, intents for opening, sharing, bookmarking
 * and shortcuts, and stream, image, date and zip conversions. Shared state is the connectivity
 * receiver, registered once on the application context; the view kept by register; and
 * AppConfig.networkAvailable, which prepare sets at startup and the receiver keeps current.
 */
package com.mx.garralia.webutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.baseui.BookmarkPanel;
import com.mx.garralia.bookmark.BookmarkDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers for the network, the screen and views.
 */
public final class NetworkUtils {

    /** getNetworkType when there is no connection. */
    public static final int NETWORK_NONE = -1;
    /** getNetworkType on Wi-Fi. */
    public static final int NETWORK_WIFI = ConnectivityManager.TYPE_WIFI;

    /** scheme://host[:port] and the rest of a URL. */
    private static final Pattern SERVER_URL = Pattern.compile("^([A-Za-z][A-Za-z0-9+.-]*)://([^/:?#]+)(:[0-9]*)?(.*)$",
            Pattern.DOTALL);

    /**
     * Non-null once start has run, which also marks that registration is done so it happens once.
     */
    private static BroadcastReceiver connectivityReceiver = null;

    private NetworkUtils() {
    }

    /**
     * The one server setting: when the system property "mx.server" holds a base URL such as
     * "http://127.0.0.1:8765", a URL whose host ends in ".example" is sent there instead, with its
     * path and query kept. Without the property, or for any other host, the URL is returned as
     * it is.
     */
    public static String resolveServerUrl(String url) {
        // The property is read on every call, so a change takes effect on the next request.
        String server = System.getProperty("mx.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        Matcher m = SERVER_URL.matcher(url);
        // The host match ignores case, so "API.EXAMPLE" is rewritten too; a URL the pattern
        // rejects, such as one without a scheme, is returned as it is.
        if (!m.matches() || !m.group(2).toLowerCase(Locale.ENGLISH).endsWith(".example")) {
            return url;
        }
        // Trailing slashes are dropped so the kept path, which starts with "/", is not doubled.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + m.group(4);
    }

    /**
     * Lets a container draw over its children.
     */
    public static void configureView(View view) {
        // A view with willNotDraw set skips onDraw; clearing the flag makes its onDraw run before
        // the children draw.
        view.setWillNotDraw(false);
    }

    /** The browser screen's tab strip (TabPanel), kept here when it is built. */
    private static View tabStrip;

    public static void register(View panel) {
        // Each call replaces the kept view.
        tabStrip = panel;
    }

    /**
     * How far the window's content starts below the top of the screen: the height of the status
     * bar, 0 while the window is fullscreen.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is in screen pixels.
        return frame.top;
    }

    /**
     * Night mode: the drawable is drawn at half brightness.
     */
    public static Drawable adjustBrightness(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        // Red, green and blue are halved and alpha is kept, e.g. a pixel 200,100,40 draws as
        // 100,50,20.
        matrix.setScale(0.5f, 0.5f, 0.5f, 1.0f);
        // mutate keeps the filter off other drawables sharing the same constant state, such as the
        // same resource loaded elsewhere.
        drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
        return drawable;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are joined before decoding, so a multibyte UTF-8 character split across
            // two reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Whether the device is connected through Wi-Fi now. */
    public static boolean isWifiAvailable(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE, ...), or
     * NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is present but still connecting is reported as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType();
    }

    /**
     * Reads the network state for the startup reports that follow.
     */
    public static void prepare() {
        Context context = AppConfig.getInstance().getAppContext();
        if (context != null) {
            // Without an app context the flag keeps its earlier value.
            AppConfig.networkAvailable = isNetworkAvailable(context);
        }
    }

    /**
     * Follows connectivity from now on: keeps AppConfig.networkAvailable up to date and sends
     * the local actions com.mx.action.wifi.enabled / mobile.enabled and network.enabled /
     * network.disabled.
     */
    public static synchronized void start(Context context) {
        // Later calls return here, so start can be called from several places.
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int type = getNetworkType(ctx);
                // The flag is set before the broadcasts so their receivers already see the new
                // state.
                AppConfig.networkAvailable = type != NETWORK_NONE;
                ActionBroadcastManager abm = ActionBroadcastManager.getInstance();
                // With no connection only network.disabled is sent.
                if (type == NETWORK_NONE) {
                    abm.sendLocalBroadcast(new Intent("com.mx.action.network.disabled"));
                    return;
                }
                if (type == NETWORK_WIFI) {
                    abm.sendLocalBroadcast(new Intent("com.mx.action.wifi.enabled"));
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    abm.sendLocalBroadcast(new Intent("com.mx.action.mobile.enabled"));
                }
                abm.sendLocalBroadcast(new Intent("com.mx.action.network.enabled"));
            }
        };
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive runs soon after registering with
        // the current state; the application context ties the receiver to the process, not to the
        // calling activity.
        context.getApplicationContext().registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Plays a sound from res/raw, e.g. the success or failure tone of a transfer. */
    public static void notifyUser(Context context, int soundResId) {
        // create gives null when the resource cannot be prepared, and then no sound plays.
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each tone gets its own player, released when it finishes.
                    mp.release();
                }
            });
            player.start();
        }
    }

    /** Plays the sound and opens the system's network settings. */
    public static void promptNetworkSettings(Context context, int soundResId) {
        notifyUser(context, soundResId);
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Shows a short toast from any thread. */
    public static void showToast(final Context context, final CharSequence text) {
        // Posting to the main looper lets a background thread show a toast; called from the main
        // thread, the toast still waits for the current message to end.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getText(resId));
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces the current primary clip.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Adds the page to the default favorites folder (BookmarkPanel's preference; the top level when
     * that folder is gone), after the last row there, unless a bookmark with the same title and
     * address is there already; a toast tells which. A page with no title is saved under its
     * address.
     */
    public static void addBookmark(Context context, String title, String url) {
        // A missing preference gives 0, the top level.
        long folderId = BookmarkPanel.getFavoritesPrefs(context).getLong("default_favorites_bookmark_current_floder_id", 0);
        // A folder with no title is taken as gone, so the bookmark goes to the top level.
        if (TextUtils.isEmpty(BookmarkDb.getTitle(folderId))) {
            folderId = 0;
        }
        if (TextUtils.isEmpty(title)) {
            // The fallback comes before the duplicate check, so saving an untitled page twice
            // counts the second time as a duplicate.
            title = url;
        }
        if (BookmarkDb.containsBookmark(folderId, title, url)) {
            showToast(context, R.string.bookmark_exist);
            return;
        }
        BookmarkDb.insertBookmark(title, url, folderId);
        showToast(context, R.string.save_bookmark_success);
    }

    /**
     * Opens the URL in the browser screen, in a new tab or in the current one.
     */
    public static void openUrl(String url, boolean newTab, Context context) {
        // The action tells MxBrowserActivity whether to open a new tab, and setClassName makes the
        // intent explicit.
        Intent open = new Intent(newTab ? "com.mx.garralia.OPEN_IN_NEW" : "com.mx.garralia.OPEN_CURRENT");
        open.setData(Uri.parse(url));
        open.setClassName(context, MxBrowserActivity.class.getName());
        // No NEW_TASK flag is set, so the context has to be an Activity; from another context
        // startActivity throws.
        context.startActivity(open);
    }

    /** Offers the URL to the apps that share text. */
    public static void share(Context context, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        // A null title leaves the chooser's default heading.
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Asks the launcher for a home screen shortcut that opens the URL in the given activity. The
     * icon is scaled to the launcher's icon size; a null icon leaves the launcher's default.
     */
    public static void addShortcut(Context context, String className, String url, String title, Bitmap icon) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setClassName(context, className);
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        if (icon != null) {
            // run is called directly on this thread, so the icon work finishes before the
            // broadcast is sent.
            new ShortcutIconTask(context, icon, install).run();
        }
        // duplicate false asks the launcher not to add a second shortcut with the same name.
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }

    /** 0 in landscape, 1 in portrait. */
    public static int getOrientation(Context context) {
        // Square or undefined orientation counts as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    /** Whether a process of the package runs in the foreground. */
    public static boolean isAppOnTop(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // With no process list the package is taken as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // processName is compared whole, so a package's other processes, named
            // "package:suffix", do not match.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** Whether a process of the package runs, in the foreground or behind other apps. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Any importance counts here, cached processes included; only the exact process name
            // must match.
            if (process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the window's brightness, 0 to 100; a negative value gives the window the system's own
     * brightness again.
     */
    public static void setBrightness(int brightness, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: 60 gives 0.6f and 0 gives 0.0f; any negative value, not only -1, restores the
        // system brightness.
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : brightness / 100f;
        // The change takes effect only through setAttributes; editing params alone does nothing.
        window.setAttributes(params);
    }

    /**
     * Writes the data of a "data:" URL (base64 or plain) to the file path and gives the path
     * back; the file is missing when the data could not be written.
     */
    public static String saveDataUrl(String dataUrl, String path) {
        // The header is everything before the first comma, e.g. "data:image/png;base64"; a URL
        // with no comma makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int comma = dataUrl.indexOf(',');
        String header = dataUrl.substring(0, comma);
        String data = dataUrl.substring(comma + 1);
        byte[] bytes = header.endsWith(";base64") ? Base64.decode(data, Base64.DEFAULT)
                : Uri.decode(data).getBytes();
        File file = new File(path);
        // getParentFile is null for a bare file name, so path needs a folder part.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path comes back even when writing failed, so a caller checks the file itself.
        return path;
    }

    /** Today's date in the given SimpleDateFormat pattern, e.g. "yyyyMMdd". */
    public static String getCurrentDate(String pattern) {
        // Locale.US keeps digits and month names ASCII whatever the device's language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** A time in ms as the date and time of day in the user's format, e.g. "Mar 5, 14:20". */
    public static String formatTime(Context context, long time) {
        return android.text.format.DateUtils.formatDateTime(context, time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME
                        | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** Gives the view a plain background of the colour. */
    public static void applyBackgroundColor(int color, View view) {
        view.setBackgroundColor(color);
    }

    /** Text as URL-safe Base64 of its UTF-8 bytes, fit for a query value. */
    public static String encode(String text) {
        try {
            // Example: "a?" is bytes 61 3F, giving "YT8" without padding; URL_SAFE uses "-" and
            // "_" in place of "+" and "/".
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (IOException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /** The items of a that b does not hold. */
    public static <T> List<T> difference(List<T> a, List<T> b) {
        List<T> result = new ArrayList<T>();
        for (T item : a) {
            // contains uses equals and scans b once per item of a, so the cost grows with the
            // product of the sizes; the order and duplicates of a are kept.
            if (!b.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The bitmap as PNG bytes; null for null. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Stored image bytes as a BitmapDrawable; null when there are none or they do not decode. */
    public static Drawable bytesToDrawable(byte[] bytes) {
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Resources.getSystem() gives the system's display metrics, not the app's.
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /** Downloads and decodes an image; null when either fails. */
    public static Bitmap downloadBitmap(String url) {
        try {
            // Zero retries means one try, and a non-200 reply gives null bytes.
            byte[] bytes = new HttpClient3().fetchBytes(url, 0);
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Downloads an image as a BitmapDrawable; null when it fails. */
    public static Drawable loadDrawable(String url) {
        Bitmap bitmap = downloadBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Extracts a zip file into the folder destPath; false when it could not be read or written, or an
     * entry would land outside destPath.
     */
    public static boolean unzip(File zipFile, String destPath) {
        File dest = new File(destPath);
        byte[] buffer = new byte[8192];
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Canonical paths resolve ".." and links, so an entry like "../x" ends outside
                // dest and stops the extraction.
                File target = new File(dest, entry.getName());
                // The separator added to both sides keeps "/data/outX" from passing as a folder
                // inside "/data/out".
                if (!(target.getCanonicalPath() + File.separator)
                        .startsWith(dest.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // A failed mkdirs only shows up when a file inside it cannot be opened.
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since a zip need not list directory
                // entries before their files.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // read gives -1 at the end of the current entry, so this loop copies exactly
                    // one entry.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            // When a later entry fails, the files written before it stay in place.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

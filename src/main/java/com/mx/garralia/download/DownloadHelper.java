/*
 * Turns a URL into a row in the download provider. The entry points fix different flag sets and
 * funnel either into prepareDownload, which resolves a file name and a MIME type and then shows a
 * confirm dialog or writes the row at once, or into startDownloadWithFlags, which writes it
 * directly. insertDownloadRecord keeps the target inside AppConfig.downloadDir, builds a URI for
 * the host, fills ContentValues and inserts them, optionally opening DownloadActivity on the new
 * row. The remaining methods parse MIME types, decode percent escapes and reset row visibility.
 */
package com.mx.garralia.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.webutil.UrlParts;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.util.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadHelper {
    /**
     * Accepts a whole string of type, slash and subtype, with an optional x- prefix and '*'
     * allowed.
     */
    private static final Pattern MIME_PATTERN = Pattern.compile("^((?:[xX]-)?[a-zA-Z\\*]+/[\\w\\+\\*-]+[\\.[\\w\\+-]+]*)$");

    /**
     * The caller chooses the dialog and visibility; no user agent, content disposition, MIME type
     * or length is passed, and operation is 0.
     */
    public static void startDownload(Activity activity, String url, String fileName, int visibility, Boolean showConfirmDialog) {
        queueDownloadRequest(activity, url, null, null, null, 0, showConfirmDialog.booleanValue(), false, fileName, visibility, null, 0);
    }

    /**
     * Always asks through the dialog, with visibility 1 and the given user agent.
     */
    public static void startDownloadNamed(Activity activity, String url, String fileName, String userAgent) {
        queueDownloadRequest(activity, url, userAgent, null, null, 0, true, false, fileName, 1, null, 0);
    }

    /**
     * The callback reaches only the dialog's three listeners, so it runs once on confirm, on the
     * negative button or on cancel.
     */
    public static void startDownloadWithCallback(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, Runnable callback) {
        startDownloadWithDialog(activity, url, userAgent, contentDisposition, mimeType, contentLength, true, null, 1, callback);
    }

    /**
     * Skips the dialog and opens DownloadActivity on the new row.
     */
    public static void enqueueDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        queueDownloadRequest(activity, url, userAgent, contentDisposition, mimeType, contentLength, false, true, null, 1, null, 0);
    }

    /**
     * Length -1 keeps total_bytes out of the row; operation is 1 when uploadToCloud is set, else
     * 0.
     */
    public static void startDownloadInBackground(Activity activity, String url, String contentDisposition, String fileName, String referer, boolean uploadToCloud) {
        queueDownloadRequest(activity, url, null, contentDisposition, null, -1, false, false, fileName, 1, referer, uploadToCloud ? 1 : 0);
    }

    private static void queueDownloadRequest(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, boolean showConfirmDialog, boolean showActivity, String finalName, int visibility, String referer, int operation) {
        prepareDownload(activity, url, userAgent, contentDisposition, mimeType, contentLength, showConfirmDialog, showActivity, finalName, visibility, null, referer, operation);
    }

    /**
     * No dialog and visibility 3, so the row is written at once under fileName.
     */
    public static void startQuietDownload(Activity activity, String url, String fileName) {
        startDownloadWithDialog(activity, url, null, null, null, 0, false, fileName, 3, null);
    }

    /**
     * Fixes showActivity false, no referer and operation 0; when the dialog is skipped the
     * callback is never run.
     */
    private static void startDownloadWithDialog(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, boolean showConfirmDialog, String finalName, int visibility, Runnable callback) {
        prepareDownload(activity, url, userAgent, contentDisposition, mimeType, contentLength, showConfirmDialog, false, finalName, visibility, callback, null, 0);
    }

    /**
     * Order matters: name first, then a MIME type from its extension, then the dialog or the
     * insert. The caller's mimeType only feeds name resolution; the type passed on is the guessed
     * one, which may be null.
     */
    private static void prepareDownload(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, boolean showConfirmDialog, boolean showActivity, String finalName, int visibility, Runnable callback, String referer, int operation) {
        String s = "onDownloadStart url =" + url + ";userAgent = " + userAgent + ";contentDisposition = " + contentDisposition + ";mimeType = " + mimeType + ";contentLength = " + contentLength + "showConfirmDialog = " + showConfirmDialog + ";finalName = " + finalName + ";visibility = " + visibility;
        DebugLog.trace();
        // A null or whitespace-only URL only shows a toast.
        if(url != null && (url == null || !url.trim().equals(""))) {
            FileNameGuesser.getInstance();
            String file_name = FileNameGuesser.resolveFileName(url, contentDisposition, mimeType, finalName);
            int dotIndex = file_name.lastIndexOf('.');
            // With no dot, lastIndexOf gives -1 and the whole name is looked up as an extension.
            String guessedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_name.substring(dotIndex + 1));
            if(guessedMimeType != null && (guessedMimeType.equalsIgnoreCase("text/plain") || guessedMimeType.equalsIgnoreCase("application/octet-stream"))) {
                if(file_name.contains(".")) {
                    // A name ending in flv whose extension the map reports as text/plain or
                    // octet-stream is typed video/x-flv instead.
                    if(file_name.endsWith("flv")) {
                        guessedMimeType = "video/x-flv";
                    }
                    else {
                        String temp = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_name.substring(file_name.lastIndexOf(".") + 1));
                        if(temp != null) {
                            guessedMimeType = temp;
                        }
                    }
                }
            }
        
            if(showConfirmDialog) {
                View v = LayoutInflater.from(activity).inflate(R.layout.download_confirm, null);
                EditText nameInput = (EditText)v.findViewById(R.id.download_filename);
                CheckBox check = (CheckBox)v.findViewById(R.id.uploadCloudCheckBox);
                AccountManager.init();
                if(AccountManager.isGuest()) {
                    // The upload box gets its listener only for a guest, who must sign in to upload.
                    check.setOnCheckedChangeListener(new CheckBoxListener(activity, check));
                }
        
                TextView pathView = (TextView)v.findViewById(R.id.download_path);
                nameInput.setText(file_name);
                int nameDotIndex = file_name.lastIndexOf(".");
                if(-1 != nameDotIndex) {
                    // Selects the name before the last dot, e.g. 0 to 6 for 'report.pdf', so
                    // typing keeps '.pdf'.
                    nameInput.setSelection(0, nameDotIndex);
                }
        
                nameInput.setOnFocusChangeListener(new FilenameFocusListener(file_name, nameInput));
                pathView.setText(AppConfig.downloadDir);
                // Confirm, the negative button and cancel all get the same callback; on this path
                // the operation comes from the upload box, not from the operation argument.
                new MxAlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.download_title)).setView(v).setPositiveButton(activity.getResources().getString(R.string.download_btn_confirm), new DownloadConfirmListener(nameInput, activity, url, userAgent, contentDisposition, guessedMimeType, contentLength, showActivity, visibility, referer, check, callback))
                      .setNegativeButton(activity.getResources().getString(R.string.download_btn_cancle), new DialogDismissListener(callback)).setOnCancelListener(new DialogCancelListener(callback)).create().show();
            }
            else {
                // Without the dialog the operation argument is used as given.
                insertDownloadRecord(activity, url, userAgent, contentDisposition, guessedMimeType, contentLength, showActivity, file_name, visibility, referer, operation);
            }
        }
        else {
            Toast.makeText(activity, R.string.unknow_url_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bypasses prepareDownload entirely; insertDownloadRecord guesses the name and
     * DownloadActivity opens afterwards.
     */
    static void startDownloadAutoConfirm(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        startDownloadWithFlags(activity, url, userAgent, contentDisposition, mimeType, contentLength, true, null, 1, null, false);
    }

    /**
     * Entry used by the confirm dialog; it maps the upload flag to operation 1 or 0.
     */
    static void startDownloadWithFlags(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, boolean showActivity, String finalName, int visibility, String referer, boolean uploadToCloud) {
        insertDownloadRecord(activity, url, userAgent, contentDisposition, mimeType, contentLength, showActivity, finalName, visibility, referer, (uploadToCloud ? 1 : 0));
    }

    private static void insertDownloadRecord(Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, boolean showActivity, String finalName, int visibility, String referer, int operation) {
        // A null name, as from startDownloadAutoConfirm, is guessed here.
        if(finalName == null) {
            FileNameGuesser.getInstance();
            finalName = FileNameGuesser.guessFileName(url, contentDisposition, mimeType);
        }
    
        File baseDir = new File(AppConfig.downloadDir, ".");
        File target = new File(AppConfig.downloadDir, finalName);
        // A name that escapes the folder, such as '../x', is cut to its last component and checked
        // again; if that still fails, as for '.' or '..', nothing is inserted and nothing is
        // shown.
        if(!isInsideDir(baseDir, target)) {
            target = new File(AppConfig.downloadDir, new File(finalName).getName());
            if(!isInsideDir(baseDir, target)) {
                return;
            }
        }

        String path = FileUtils.normalizePath(target.getAbsolutePath());
        File file = new File(path);
        // Title and hint are the last component of the normalized path.
        String title = file.getName();
        URI uri;
        try {
            // Escapes are decoded before parsing; an incomplete or non-hex escape throws, and the
            // catch below drops the download without any message.
            String decodedUrl = new String(DownloadHelper.decodePercentBytes(url.getBytes()));
            UrlParts parts = new UrlParts(decodedUrl);
            String fragment = null;
            String query = null;
            String urlPath = parts.path;
            if(urlPath.length() > 0) {
                urlPath = encodeBrackets(urlPath);
                // Example: a path '/a[1].zip?x=1#top' becomes '/a%5b1%5d.zip' with query 'x=1' and
                // fragment 'top'; the fragment is cut first, so a '?' after the '#' stays in the
                // fragment.
                int index = urlPath.lastIndexOf('#');
                if(index != -1) {
                    fragment = urlPath.substring(index + 1);
                    urlPath = urlPath.substring(0, index);
                }
        
                index = urlPath.lastIndexOf('?');
                if(index != -1) {
                    query = urlPath.substring(index + 1);
                    urlPath = urlPath.substring(0, index);
                }
            }
        
            // Only this URI's host is used, as the row's description.
            uri = new URI(parts.scheme, parts.userInfo, parts.host, parts.port, urlPath, query, fragment);
        }
        catch(Exception e) {
            return;
        }
        
        // The WebView cookie store supplies cookies for the URL; the value is null when none are
        // stored.
        String cookie = CookieManager.getInstance().getCookie(url);
        ContentValues values = new ContentValues();
        values.put("uri", MiscUtils.encodeUrl(url));
        values.put("_data", path);
        values.put("title", title);
        values.put("cookiedata", cookie);
        values.put("useragent", userAgent);
        values.put("notificationpackage", activity.getPackageName());
        values.put("notificationclass", DownloadActivity.class.getCanonicalName());
        values.put("visibility", Integer.valueOf(visibility));
        values.put("mimetype", mimeType);
        values.put("hint", title);
        values.put("description", uri.getHost());
        if(referer != null) {
            values.put("referer", referer);
        }
    
        // Every row written here has type 'normal', which DownloadContract counts as not a
        // transfer.
        values.put("type", "normal");
        values.put("operation", Integer.valueOf(operation));
        values.put("args", (String)null);
        // Lengths of 0 and -1, as the entry points pass, leave total_bytes unset.
        if(contentLength > 0) {
            values.put("total_bytes", Long.valueOf(contentLength));
        }
    
        Uri result = activity.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
        // The activity receives the Uri of the inserted row as its data.
        if(showActivity) {
            Intent intent = new Intent(activity, DownloadActivity.class);
            intent.setData(result);
            activity.startActivity(intent);
        }
    }

    /**
     * Inserts caller-built values as they are, with none of the checks or defaults of
     * insertDownloadRecord, and returns what the insert returns.
     */
    public static Uri insertDownloadRow(Activity activity, ContentValues values) {
        String message = "insertDownloadItems = " + activity.getContentResolver();
        DebugLog.trace();
        return activity.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
    }

    /**
     * Compares canonical paths, so '..' and symlinks are resolved; the separator on the prefix
     * stops '/dl2/x' passing for '/dl', and the length test rejects the folder itself. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        }
        catch(IOException e) {
            return false;
        }
    }

    // Percent-encodes '[' and ']' so that java.net.URI accepts the path.
    private static String encodeBrackets(String path) {
        char[] chars = path.toCharArray();
        int length = chars.length;
        int i = 0;
        boolean found = false;
        for(; i < length; i++) {
            char c = chars[i];
            if(c == '[' || c == ']') {
                found = true;
                break;
            }
        }

        // Each bracket becomes '%' plus its lowercase hex code: '[' gives %5b and ']' gives %5d; a
        // path without brackets is returned unchanged.
        if(found) {
            StringBuilder sb = new StringBuilder("");
            for(char c : chars) {
                if(c == '[' || c == ']') {
                    sb.append('%');
                    sb.append(Integer.toHexString(c));
                }
                else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return path;
    }

    /**
     * Looks up the extension taken from the URL; null when the map has no entry.
     */
    public static String getMimeTypeFromUrl(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    }

    public static String resolveMimeType(String url, String mimeType) {
        String guessed = null;
        boolean isDataUrl = url != null && url.startsWith("data:");
        // A data: URL with a non-empty given type keeps it; anything else falls back to the URL's
        // extension and then to text/html.
        if(isDataUrl && mimeType.length() != 0) {
            return mimeType;
        }
    
        guessed = getMimeTypeFromUrl(url);
        return guessed == null ? "text/html" : guessed;
    }

    /**
     * Reduces a Content-Type value to its lowercase media type, e.g. 'Text/HTML; charset=UTF-8'
     * gives 'text/html', and null stays null. Only the text before the first ';' is kept, trimmed,
     * and it is returned whether or not it matches MIME_PATTERN.
     */
    public static String parseContentTypeHeader(String url, String contentType) {
        String mimeType = null;
        if(contentType != null) {
            int semicolonIndex = contentType.indexOf(';');
            if(semicolonIndex >= 0) {
                String charsetPart;
                String trimmed = contentType.substring(0, semicolonIndex);
                int equalsIndex = contentType.indexOf('=', semicolonIndex);
                if(equalsIndex > 0) {
                    semicolonIndex = contentType.indexOf(';', equalsIndex);
                    if(semicolonIndex < equalsIndex) {
                        semicolonIndex = contentType.length();
                    }
                    charsetPart = contentType.substring(equalsIndex + 1, semicolonIndex);
                }
                else {
                    charsetPart = contentType.substring(semicolonIndex + 1);
                }
    
                charsetPart.trim().toLowerCase(Locale.getDefault());
                if(semicolonIndex < contentType.length() - 1) {
                    contentType.substring(semicolonIndex + 1).trim().toLowerCase(Locale.getDefault());
                }
    
                contentType = trimmed;
            }
    
            mimeType = contentType.trim();
            try {
                Matcher matcher = MIME_PATTERN.matcher(mimeType);
                if(matcher.find()) {
                    mimeType = matcher.group(1);
                }
                else {
                    resolveMimeType(url, mimeType);
                }
            }
            catch(IllegalStateException e) {
                resolveMimeType(url, mimeType);
            }
        }
    
        return mimeType == null ? null : mimeType.toLowerCase(Locale.getDefault());
    }

    /**
     * Decodes %XX escapes byte by byte; output is never longer than input, so one buffer of that
     * size suffices and is trimmed at the end. For example 'a%2Fb' gives 'a', 2*16+15 = 47, 'b'.
     * Empty input gives an empty array.
     */
    private static byte[] decodePercentBytes(byte[] encoded) {
        if(encoded.length == 0) {
            return new byte[0];
        }
    
        byte[] buffer = new byte[encoded.length];
        int bufferIndex = 0;
        int i = 0;
        while(i < encoded.length) {
            byte b = encoded[i];
            if(b == '%') {
                // A '%' with fewer than two bytes after it, as in 'ab%4', throws.
                if(encoded.length - i <= 2) {
                    throw new IllegalArgumentException("Invalid format");
                }
                b = ((byte)(hexDigitValue(encoded[i + 1]) * 16 + hexDigitValue(encoded[i + 2])));
                i += 2;
            }
            buffer[bufferIndex++] = b;
            i++;
        }
    
        byte[] result = new byte[bufferIndex];
        System.arraycopy(buffer, 0, result, 0, bufferIndex);
        return result;
    }

    /**
     * Maps the ASCII digits and the letters A-F and a-f to 0-15; any other byte, including bytes
     * above 127, which are negative here, throws.
     */
    private static int hexDigitValue(byte value) {
        if(value >= 48 && value <= 57) {
            return value - 48;
        }
    
        if(value >= 65 && value <= 70) {
            return value - 65 + 10;
        }
    
        if(value < 97 || value > 102) {
            throw new IllegalArgumentException("Invalid hex char \'" + value + "\'");
        }
    
        return value - 97 + 10;
    }

    /**
     * Sets visibility to 0 on rows whose status is at least 200 and below 1000, or above 3000, and
     * whose visibility is 1 or 3. This range is wider than DownloadContract.isCompletedStatus: 700
     * is reset here though not completed there.
     */
    public static void resetDownloadVisibility(Context context) {
        ContentValues values = new ContentValues();
        values.put("visibility", Integer.valueOf(0));
        context.getContentResolver().update(DownloadContract.CONTENT_URI, values, "(status >= \'200\' AND status < \'1000\' OR status > \'3000\') AND (visibility == \'1\' OR visibility == \'3\')", null);
    }
}

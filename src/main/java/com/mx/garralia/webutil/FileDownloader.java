/*
 * Blocking HTTP helpers on HttpURLConnection, plus host and query-string parsing. Every request
 * goes through open, which trims the URL, passes it to NetworkUtils.resolveServerUrl and adds an
 * optional Referer; each transfer disconnects in finally. Only status 200 counts as success, and
 * IOExceptions are printed and turned into null or false. download writes to a ".part" file beside
 * the target and renames it at the end.
 */
package com.mx.garralia.webutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Plain HTTP transfers over HttpURLConnection: a page as text, a form post, a file to disk. Each
 * gives null or false when the request fails or the server answers with other than 200.
 */
public final class FileDownloader {

    /**
     * Each entry is checked against the start of the lower-cased host, so "M.example.com" matches
     * and "example.m.com" does not.
     */
    private static final String[] MOBILE_PREFIXES = {"m.", "wap.", "3g.", "mobile.", "touch."};

    private FileDownloader() {
    }

    /** Whether a host serves the mobile version of a site, e.g. "m.example.com". */
    public static boolean isMobileHost(String host) {
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ENGLISH);
        for (String prefix : MOBILE_PREFIXES) {
            if (host.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the name=value pairs of a query string, URL-decoded, into map.
     */
    public static void parseQuery(String query, Map<String, String> map) {
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits: "x=a=b" gives x -> "a=b", and "b" alone gives b -> "". A
            // repeated name keeps its last value.
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            // Turns '+' into a space and %XX into bytes read as UTF-8. A broken escape such as
            // "%zz" throws IllegalArgumentException, and the raw text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The page as UTF-8 text. */
    public static String downloadString(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, null);
            // getResponseCode sends the request and waits; any status but 200 gives null without
            // reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return NetworkUtils.readStream(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts the pairs as an application/x-www-form-urlencoded form and gives the reply as text.
     */
    public static String post(String url, List<? extends NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, null);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written and closed before getResponseCode, which completes the
            // request.
            OutputStream out = conn.getOutputStream();
            // URLEncodedUtils encodes each name and value and joins them as a=1&b=2.
            out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return NetworkUtils.readStream(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Saves the file at url to path, creating its folder. referer, when not null, is sent as the
     * Referer header (some image hosts ask for it). The file appears whole or not at all.
     */
    public static boolean download(String url, String path, String referer) {
        HttpURLConnection conn = null;
        File target = new File(path);
        File part = new File(path + ".part");
        try {
            conn = open(url, referer);
            if (conn.getResponseCode() != 200) {
                return false;
            }
            // A bare file name has no parent, so no folder is made.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Bytes go to the .part file, so an existing file at path stays until the transfer has
            // finished.
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closing before the rename makes sure every byte is in the file.
                out.close();
                in.close();
            }
            // The old file is deleted first, so the rename meets no existing target.
            target.delete();
            return part.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            // A half-written .part file is removed, and an earlier file at path is left as it was.
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Opens the URL after NetworkUtils.resolveServerUrl. */
    private static HttpURLConnection open(String url, String referer) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkUtils.resolveServerUrl(url.trim())).openConnection();
        if (referer != null) {
            conn.setRequestProperty("Referer", referer);
        }
        return conn;
    }
}

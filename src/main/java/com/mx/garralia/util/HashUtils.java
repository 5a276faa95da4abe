/*
 * Static helpers on strings: MD5 digests as hex, URL parts through android.net.Uri, e-mail and
 * web-address patterns from android.util.Patterns, and styled text through Html and spans. Nothing
 * is cached; each call works from its arguments only.
 */
package com.mx.garralia.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Patterns;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Digests and small string and URL helpers.
 */
public final class HashUtils {

    /** Matches a web address, with or without a scheme. */
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;

    private HashUtils() {
    }

    /** The MD5 digest of the UTF-8 bytes of s, as lower-case hex. */
    public static String hash(String s) {
        return md5(s.getBytes(Charset.forName("UTF-8")));
    }

    public static String hash(byte[] data) {
        return md5(data);
    }

    /** The MD5 digest of data as 32 lower-case hex digits. */
    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so every byte prints as exactly two digits,
                // e.g. -1 as "ff" and 10 as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is reached only on a platform
            // that lacks it.
            throw new IllegalStateException(e);
        }
    }

    /** The host part of url, or null if it has none. */
    public static String getHost(String url) {
        return Uri.parse(url).getHost();
    }

    /** The scheme and authority of url, e.g. "http://a.com:8080" for "http://a.com:8080/b?c". */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /** The text after the last '/', or the whole path if it has none. */
    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so the substring starts at 0; a trailing
        // slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /** Renders the HTML markup in s as styled text. */
    public static CharSequence toDisplayText(String s) {
        return Html.fromHtml(s);
    }

    /**
     * Applies the text appearance styleRes to every case-insensitive match of filter in text.
     * Folder rows have no url, so text may be null.
     */
    public static CharSequence highlight(Context context, CharSequence text, String filter, int styleRes) {
        if (text == null) {
            return null;
        }
        SpannableString result = new SpannableString(text);
        // Both sides are lower-cased in the default locale, so the match ignores case: filter
        // "FOO" in "Foo foo" styles 0-3 and 4-7.
        String haystack = text.toString().toLowerCase(Locale.getDefault());
        String needle = filter.toLowerCase(Locale.getDefault());
        int start = haystack.indexOf(needle);
        while (start >= 0) {
            int end = start + needle.length();
            // Each range needs its own TextAppearanceSpan object, because setting one span object
            // twice keeps only its last range.
            result.setSpan(new TextAppearanceSpan(context, styleRes), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search goes on from the end of the match, so matches never overlap: "aa" in
            // "aaa" styles only 0-2.
            start = haystack.indexOf(needle, end);
        }
        return result;
    }
}

/*
 * Holds an immutable search engine record and builds search addresses from its template.
 */
package com.mx.garralia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A search engine: its id, name, the domain its pages are on and the address template of a
 * search, in which "%s" stands for the words.
 */
public final class SearchEngineEntry {

    private final int id;
    private final String name;
    private final String domain;
    private final String url;

    public SearchEngineEntry(int id, String name, String domain, String url) {
        this.id = id;
        this.name = name;
        this.domain = domain;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The address of a search for the words, which go in URL-encoded.
     */
    public String getSearchUrl(String words) {
        try {
            // String.replace fills every "%s", and URLEncoder turns spaces into "+": words "cat
            // food" with a template ending "q=%s" give "q=cat+food".
            return url.replace("%s", URLEncoder.encode(words, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw-words branch is not
            // reached in practice.
            return url.replace("%s", words);
        }
    }
}

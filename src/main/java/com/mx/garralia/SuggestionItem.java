/*
 * Holds two public, mutable fields set by the constructor; SuggestionAdapter builds rows of it
 * from history and hot words and turns a picked row back into editor text.
 */
package com.mx.garralia;

/**
 * One row of the address bar's suggestions: a visited page or a hot word. A row with a url opens
 * it; a row with only text puts the text in the editor.
 */
public final class SuggestionItem {

    /** The title of the page, or the hot word. */
    public String text;

    /** The address to open; empty for a hot word that has none. */
    public String url;

    public SuggestionItem(String text, String url) {
        this.text = text;
        this.url = url;
    }
}

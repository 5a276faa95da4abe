package com.mx.garralia;

/**
 * Hears the address or search that the user has entered.
 */
public interface SearchSubmitListener {

    /**
     * The address to open for what was typed: an address, or the search engine's address for the
     * words.
     */
    public void onQueryEntered(String query);
}

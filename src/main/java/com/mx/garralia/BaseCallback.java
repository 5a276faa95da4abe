package com.mx.garralia;

/**
 * What a panel asks of the screen that hosts it: open an address.
 */
public interface BaseCallback {

    /**
     * Opens the address in a new tab, or in the current one.
     */
    public void openUrl(String url, boolean newTab);
}

/*
 * An immutable pair handed to IconFetchTask: id picks the quick dial row by _id, and iconUrl is
 * fetched unless it is empty.
 */
package com.mx.garralia.navigation;

/**
 * One icon to download: the row it belongs to and the address of the image.
 */
public final class IconRequest {
    public final long id;
    public final String iconUrl;

    public IconRequest(long id, String iconUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
    }
}

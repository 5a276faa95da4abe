package com.mx.garralia.skin.skincenter;

/**
 * The skin center's entry point. DownloadReceiver makes one before it installs a downloaded skin;
 * it holds nothing.
 */
public final class SkinCenterEntry {

    public SkinCenterEntry() {
    }
}

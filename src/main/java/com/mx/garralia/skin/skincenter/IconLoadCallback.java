package com.mx.garralia.skin.skincenter;

/**
 * Hears from SkinImagePicker when the cropped picture is ready.
 */
interface IconLoadCallback {

    /**
     * The path of the cropped PNG picture.
     */
    void onImageReady(String path);
}

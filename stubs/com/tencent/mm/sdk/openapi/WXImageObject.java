/*
 * Stand-in for the WeChat SDK's image object (the SDK is not served by any registry): the
 * members the app uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {

    public String imagePath;

    public String imageUrl;

    public void setImagePath(String path) {
        imagePath = path;
    }
}

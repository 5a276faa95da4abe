/*
 * Stand-in for the WeChat SDK's media message (the SDK is not served by any registry): the
 * members the app uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public Object mediaObject;

    public byte[] thumbData;

    public String title;

    public String description;

    public WXMediaMessage() {
    }

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}

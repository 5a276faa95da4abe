/*
 * Stand-in for the WeChat SDK's send-message request (the SDK is not served by any registry):
 * the fields the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class d {

    /** The transaction id. */
    public String a;

    /** The message. */
    public WXMediaMessage b;

    /** The scene: 0 a chat, 1 the timeline. */
    public int c_3;
}

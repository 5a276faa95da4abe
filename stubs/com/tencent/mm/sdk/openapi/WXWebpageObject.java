/*
 * Stand-in for the WeChat SDK's web page object (the SDK is not served by any registry): the
 * member the app uses.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

    public String webpageUrl;
}

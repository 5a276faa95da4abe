/*
 * Sends images and web pages to WeChat through its SDK, using one api object held in a static
 * field. getInstance must run first, because every share method and supportsTimeline use that
 * object without a null check. release drops the object, and a later getInstance builds a new one.
 * Each share builds a WXMediaMessage with a media object and a 100 by 100 PNG thumbnail. The
 * message is stored with the current time in milliseconds in a d object, which is then passed to
 * api.
 */
package com.mx.garralia.webutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mx.garralia.util.DebugLog;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;

import java.io.ByteArrayOutputStream;
import java.net.URL;

public final class WeChatShare
{

    private static WeChatShare instance = null;
    private static b api = null;

    private WeChatShare()
    {
    }

    /**
     * instance and api are created separately, so after release the singleton is kept and only api
     * is rebuilt from the given context.
     */
    public static WeChatShare getInstance(Context context)
    {
        if(instance == null)
            instance = new WeChatShare();
        if(api == null)
        {
            api = e.b(context, "YOUR_WECHAT_APP_ID");
            api.a("YOUR_WECHAT_APP_ID");
        }
        return instance;
    }

    /**
     * The api field is cleared, so a later getInstance creates and registers a new one.
     */
    public static void release()
    {
        if(api != null)
            api.a();
        api = null;
    }

    public static void shareLocalImage(String s)
    {
        WXImageObject wximageobject;
        WXMediaMessage wxmediamessage;
        d d1;
        Bitmap bitmap;
        Bitmap bitmap1;
        wximageobject = new WXImageObject();
        wximageobject.setImagePath(s);
        wxmediamessage = new WXMediaMessage();
        wxmediamessage.mediaObject = wximageobject;
        // decodeFile returns null for an unreadable file: nothing is shared then.
        bitmap = BitmapFactory.decodeFile(s);
        if(bitmap == null)
            return;
        // The thumbnail is always 100 by 100 pixels whatever the source aspect ratio; the
        // full-size bitmap is recycled right after, unless it is the thumbnail itself.
        bitmap1 = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        if(bitmap1 != bitmap)
            bitmap.recycle();
        wxmediamessage.thumbData = toThumbBytes(bitmap1);
        d1 = new d();
        d1.a = String.valueOf(System.currentTimeMillis());
        d1.b = wxmediamessage;
        d1.c_3 = 1;
        // The image itself goes by file path, and only the thumbnail is sent as bytes.
        api.a(d1);
    }

    public static void shareRemoteImage(String s)
    {
        WXImageObject wximageobject;
        WXMediaMessage wxmediamessage;
        d d1;
        Bitmap bitmap;
        Bitmap bitmap1;
        try
        {
            wximageobject = new WXImageObject();
            wximageobject.imageUrl = s;
            wxmediamessage = new WXMediaMessage();
            wxmediamessage.mediaObject = wximageobject;
            // The image is fetched from the URL that resolveServerUrl returns, while the message
            // carries s unchanged as imageUrl. If the fetch fails or the image cannot be decoded,
            // the scaling call throws; the catch logs the exception and nothing is sent.
            bitmap = BitmapFactory.decodeStream((new URL(NetworkUtils.resolveServerUrl(s))).openStream());
            bitmap1 = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            if(bitmap1 != bitmap)
                bitmap.recycle();
            wxmediamessage.thumbData = toThumbBytes(bitmap1);
            d1 = new d();
            d1.a = String.valueOf(System.currentTimeMillis());
            d1.b = wxmediamessage;
            d1.c_3 = 1;
            api.a(d1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void shareWebpage(String s, String s1, Bitmap bitmap)
    {
        WXWebpageObject wxwebpageobject;
        WXMediaMessage wxmediamessage;
        Bitmap bitmap1;
        String s2;
        d d1;
        wxwebpageobject = new WXWebpageObject();
        wxwebpageobject.webpageUrl = s1;
        wxmediamessage = new WXMediaMessage(wxwebpageobject);
        wxmediamessage.title = s;
        // The title is used as the description too.
        wxmediamessage.description = s;
        bitmap1 = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        byte abyte0[] = toThumbBytes(bitmap1);
        s2 = (new StringBuilder()).append("b=").append(abyte0.length).toString();
        DebugLog.log();
        wxmediamessage.thumbData = abyte0;
        d1 = new d();
        d1.a = String.valueOf(System.currentTimeMillis());
        d1.b = wxmediamessage;
        d1.c_3 = 1;
        api.a(d1);
    }

    public static boolean supportsTimeline()
    {
        return api.b() >= 0x21020001;
    }

    /**
     * Compresses to PNG, which is lossless, so the quality value 80 has no effect. The bitmap is
     * recycled here, so callers must not use it after this call.
     */
    private static byte[] toThumbBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 80, bytearrayoutputstream);
        bitmap.recycle();
        byte abyte0[] = bytearrayoutputstream.toByteArray();
        try
        {
            // Closing a ByteArrayOutputStream has no effect, so this catch is not expected to run.
            bytearrayoutputstream.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return abyte0;
    }
}

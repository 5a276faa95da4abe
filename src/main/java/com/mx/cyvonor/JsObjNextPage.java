/*
 * Receives a page script's report of a next-page link and passes the next URL to the listener,
 * unless the link only extends the current URL.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mx.garralia.util.DebugLog;

import java.net.URLDecoder;

public class JsObjNextPage extends JsInterface.LocalJsCode {

    public interface NextPageListener {
        void onFoundNextPage(String nextPageUrl);
    }

    private NextPageListener mNextPageListener = null;

    public JsObjNextPage(String name, Context context) {
        super(name, context);
    }

    public void setNextPageListener(NextPageListener nl) {
        mNextPageListener = nl;
    }

    @JavascriptInterface
    public void notifyFoundNextPage(String currenUrl, String nextUrl) {
        DebugLog.logDebug();
        boolean isHash = true;
        try {
        	String decodeFindUrl = URLDecoder.decode(nextUrl);
        	String decodeCurrentUrl = URLDecoder.decode(currenUrl);
        	if(decodeFindUrl.startsWith(decodeCurrentUrl.replaceAll("#", ""))){
        		isHash = false;
        	}else {
        		isHash = true;
        	}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
       
        if (mNextPageListener != null && currenUrl != null && currenUrl.length() > 0 && isHash) {
            currenUrl = currenUrl.trim();
            mNextPageListener.onFoundNextPage(nextUrl.trim());
        }
    }
}

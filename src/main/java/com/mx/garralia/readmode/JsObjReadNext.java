/*
 * JavaScript bridge object built on LocalJsCode whose two exposed methods let page scripts report
 * a read-mode success, with content and readApi strings, or a failure. Each call is forwarded to
 * the ReadModeListener if one has been set, and dropped otherwise.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mx.garralia.util.DebugLog;
import com.mx.cyvonor.JsInterface;

public class JsObjReadNext extends JsInterface.LocalJsCode {
	private ReadModeListener mReadModeNextListener = null;
	public JsObjReadNext(String key, Context context) {
		super(key, context);
	}
	
	public void setReadModeNextListener(ReadModeListener listener) {
	    mReadModeNextListener = listener;
	}
	@JavascriptInterface
	public void notifyReadModeSuccess(String content, String readApi){
	   DebugLog.debug();
       if (mReadModeNextListener != null) {
	       mReadModeNextListener.onReadModeSuccess(content, readApi);
       }
	}
	@JavascriptInterface
	public void notifyReadModeFail(){
		DebugLog.debug();
	    if (mReadModeNextListener != null) {
		    mReadModeNextListener.onReadModeFail();
	    }
	}

}

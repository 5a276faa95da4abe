/*
 * JavaScript bridge object built on LocalJsCode whose notifyReadModeSuccess, exposed to page
 * scripts, forwards a content string and a readApi string to the ReadModeDetectListener if one has
 * been set, and drops the call otherwise.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mx.garralia.util.DebugLog;
import com.mx.cyvonor.JsInterface;

public class JsObjReadDetect extends JsInterface.LocalJsCode {
	private ReadModeDetectListener mReadModeDetectListener = null;
	public JsObjReadDetect(String key, Context context) {
		super(key, context);
	}
	
	public void setReadModeDetectListener(ReadModeDetectListener listener) {
	    mReadModeDetectListener = listener;
	}
	@JavascriptInterface
	public void notifyReadModeSuccess(String content, String readApi){
	   DebugLog.debug();
	   if (mReadModeDetectListener != null) {
	       mReadModeDetectListener.onReadingMode(content, readApi);
	   }
	}

}

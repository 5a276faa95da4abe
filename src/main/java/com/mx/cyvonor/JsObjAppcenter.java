/*
 * Script bridge object holding a ResultListener: jsCall, exposed to page JavaScript by its
 * annotation, parses the JSON string it receives and passes the object on.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mx.garralia.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsObjAppcenter extends JsInterface.LocalJsCode {

    public interface ResultListener {
        void showResult(JSONObject result);
    }

    private ResultListener resultListener = null;

    public void setResultListener(ResultListener v) {
        this.resultListener = v;
    }

    public JsObjAppcenter(String jsName, Context context) {
        super(jsName, context);
    }

    @JavascriptInterface
    public void jsCall(String jsonObject) {
    	// Calls made with no listener set are dropped, and text that is not valid JSON is printed
    	// as a stack trace and never reaches the listener.
    	if (resultListener != null) {
            DebugLog.logDebug();
    		JSONObject obj;
			try {
				obj = new JSONObject(jsonObject);
				resultListener.showResult(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
	}
}

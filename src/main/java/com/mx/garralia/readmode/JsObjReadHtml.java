/*
 * Exposes read-mode hooks to the display page under the name "readmode". getHtml returns the
 * activity's current mBody. The other methods only post message codes 102 to 104 to the activity's
 * mHandler, so ReadModeHandler does the work on the handler's thread rather than on the JavaScript
 * bridge thread.
 */
package com.mx.garralia.readmode;

import android.os.Message;
import android.webkit.JavascriptInterface;

import com.mx.cyvonor.JsInterface;
import com.mx.garralia.util.DebugLog;

class JsObjReadHtml implements JsInterface.JsObject {

	final ReadModeActivity readModeActivity;

	JsObjReadHtml(ReadModeActivity activity) {
		readModeActivity = activity;
	}

	@Override
	public String getObjectName() {
		return "readmode";
	}

	@JavascriptInterface
	public String getHtml() {
		return readModeActivity.mBody;
	}

	// 102: change color mode
	@JavascriptInterface
	public void changeColorMode() {
		readModeActivity.mHandler.sendEmptyMessage(102);
	}
	
	// 104: page down
	@JavascriptInterface
	public void pageDown() {
		readModeActivity.mHandler.sendEmptyMessage(104);
	}
	
	@JavascriptInterface
	public void notifyFontSizeChanged(String value) {
		String logMessage = "notifyFontSize = " + value;
		DebugLog.debug();
		Message msg = new Message();
		// 103: font size changed
		msg.what = 103;
		// The raw string from the page travels in obj, and ReadModeHandler saves it as the font
		// size.
		msg.obj = value;
		readModeActivity.mHandler.sendMessage(msg);
	}
}

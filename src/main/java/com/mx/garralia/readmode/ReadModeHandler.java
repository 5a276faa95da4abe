/*
 * Runs on the thread that created it and turns the codes posted by page callbacks into UI work on
 * the activity: showing the next page or closing, error toasts, recoloring, storing the font size
 * and paging down.
 */
package com.mx.garralia.readmode;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;

final class ReadModeHandler extends Handler {

	final ReadModeActivity activity;
	
	ReadModeHandler(ReadModeActivity readModeActivity) {
		activity = readModeActivity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 100: // show next page
				activity.showNextOrExit();
				break;
			case 101: // loading the next page failed
				// mLoadNextFail stays set, so the next pull retries the load.
				activity.mPullToRefreshWebView.resetIfNeeded();
				activity.showToastMessage(activity.getResources().getString(R.string.load_error));
				break;
			case 102: // change color mode
				activity.changeUIColorMode();
				break;
			case 103: // font size changed
				// obj is the value string from notifyFontSizeChanged, and the key matches
				// READ_MODE_FONT_SIZE, which useCustomizedFontSize reads.
				String value = msg.obj.toString();
				BrowserPreferences.getInstance().putString("readmode_font_size", value);
				break;
			case 104: // page down
				activity.mDisplayWebView.pageDown(false);
				break;
			case 105: // loading the next page failed, close
				activity.showToastMessage(activity.getResources().getString(R.string.load_finish));
				activity.finish();
				break;
			default:
				break;
		}
	}
}

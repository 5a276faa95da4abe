/*
 * Runnable that feeds a search-engine XML stream to a stream callback. It parses the file named by
 * the search_engine_identifier setting, or the bundled search_engine raw resource when that
 * setting is absent or the file attempt throws.
 */
package com.mx.garralia.baseui;

import android.content.res.Resources;

import com.mx.garralia.AppSettings;
import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;
import com.mx.braretro.xml.StreamCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

final class SearchEngineLoader implements Runnable {
	final AddressPanel panel;
	final StreamCallback callback;

	SearchEngineLoader(AddressPanel panel, StreamCallback cb) {
		this.panel = panel;
		this.callback = cb;
	}

	@Override
	public final void run() {
		try {
			final String engine = AppSettings.getInstance().getString("search_engine_identifier");
			if (engine != null) {
				try {
					File file = new File(engine);
					FileInputStream is = new FileInputStream(file);
					this.callback.parse(is);
					is.close();
				} catch (Exception e) {
					String msg = "" + e.getMessage();
					DebugLog.error();
					this.callback.parse(panel.context.getApplicationContext().getResources().openRawResource(R.raw.search_engine));
				}
			} else {
				this.callback.parse(this.panel.context.getApplicationContext().getResources().openRawResource(R.raw.search_engine));
			}
		} catch (Resources.NotFoundException e) {
			String msg = "" + e.getMessage();
			DebugLog.error();
		} catch (IOException e) {
			String msg = "" + e.getMessage();
			DebugLog.error();
		} catch (XmlPullParserException e) {
			String msg = "" + e.getMessage();
			DebugLog.error();
		}
	}
}

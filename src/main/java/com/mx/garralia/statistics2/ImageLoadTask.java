package com.mx.garralia.statistics2;

import android.content.Context;

import com.mx.garralia.webutil.HttpClient3;
import com.mx.braretro.MxTask;
import com.mx.braretro.xml.ParseCallback;
import com.mx.braretro.xml.StreamCallback;
import com.mx.garralia.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

public final class ImageLoadTask extends MxTask {
	private String sourcePath = null;
	Context context = null;
	int rawResId = 0;
	ParseCallback loadCallback = null;
	
	public ImageLoadTask(Context c, String url, ParseCallback callback) {
		super(8388618);
		this.sourcePath = url;
		this.enabled = false;
		this.context = c;
		this.loadCallback = callback;
	}
	
	@Override
	protected final void execute() {
		StreamCallback callback = new StreamCallback(this.loadCallback);
		try {
			if(this.sourcePath == null) {
				if(this.rawResId == 0);
				else {
					InputStream is = context.getResources().openRawResource(this.rawResId);
					callback.parse(is);
				}
			}
			else if(this.sourcePath.toLowerCase(Locale.getDefault()).startsWith("http://")
					|| this.sourcePath.toLowerCase(Locale.getDefault()).startsWith("https://")) {
				HttpClient3 httpClient = new HttpClient3();
				// A null byte array skips parsing, so the callback is never invoked for a failed
				// fetch.
				byte[] bytes = httpClient.fetchBytes(this.sourcePath, 3);
				if(bytes != null) {
					InputStream is = new ByteArrayInputStream(bytes);
					callback.parse(is);
				}
			}
			else {
				InputStream is = new FileInputStream(this.sourcePath);
				callback.parse(is);
				is.close();
			}
		} catch (Exception e) {
			String msg = "error.url=" + this.sourcePath;
			DebugLog.error();
			e.printStackTrace();
		}
	}

	@Override
	protected final void onFinished() {
	}
	
	@Override
	public final boolean isCancellable() {
		return super.isCancellable();
	}
}

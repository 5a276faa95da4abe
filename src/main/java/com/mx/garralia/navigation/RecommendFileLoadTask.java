/*
 * Reads a cached recommendation file and parses its text through the fragment. It then calls
 * onFileLoaded with the request code and file, whether or not parseContent succeeded.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;

import java.io.File;

final class RecommendFileLoadTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final File file;
	final int requestCode;
	
	RecommendFileLoadTask(QuickDialRecommendFragment quickdialrecommendfragment, File file, int requestCode)
	{
		super();
		fragment = quickdialrecommendfragment;
		this.file = file;
		this.requestCode = requestCode;
	}
	
	@Override
	public final void run()
	{
		DebugLog.log();
		String s = FileUtils.readString(file);
		fragment.parseContent(s);
		fragment.onFileLoaded(requestCode, file);
	}
}

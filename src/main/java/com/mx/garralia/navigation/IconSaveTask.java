/*
 * Handles the end of a quick-dial icon download: onComplete turns the bitmap inherited from
 * IconLoadCallback into bytes, writes them to the icon column of the row with this id, and puts
 * the bitmap in the shared icon cache.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.mx.garralia.webutil.NetworkUtils;

import java.util.HashMap;

/**
 * 快速拨号icon获取后将其保存在数据库中
 */
final class IconSaveTask extends IconLoadCallback {
	final MxHomeViewTablet10 tablet;
	private int id;
	private HashMap<Integer, Bitmap> iconCache;

	public IconSaveTask(MxHomeViewTablet10 tablet, int id, HashMap iconCache) {
		this.tablet = tablet;
		this.id = id;
		this.iconCache = iconCache;
	}

	@Override
	public final void onComplete() {
		Bitmap icon = bitmap;
		byte[] data = NetworkUtils.bitmapToBytes(icon);
		ContentValues values = new ContentValues();
		values.put("icon", data);
		QuickDialDao.updateById(values, id);
		iconCache.put(id, icon);
	}
}

/*
 * One carousel entry of a quick dial cell: a title, a target URL, a screen variant and an icon
 * kept as both a URL and raw bytes. Entries come either from a server JSON object or from the
 * cell's own data. They sort by position, and the owning QuickDialItemData cycles through them in
 * that order.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuickDialCarouselItem implements Comparable {
	public int qdId = 0;
	public int version = 0;
	public int position = 0;
	public int source = 0;
	public String title = "";
	public String url = "";
	public String screen = "normal";
	public byte[] iconBytes;
	public String iconUrl = "";

	@Override
	public final int compareTo(Object another) {
		QuickDialCarouselItem other = (QuickDialCarouselItem) another;
		return this.position - other.position;
	}

	public QuickDialCarouselItem() {
	}

	/**
	 * getString throws JSONException when "title", "icon_url" or "url" is missing, so one
	 * incomplete entry makes the whole parse fail.
	 */
	public QuickDialCarouselItem(int qdId, int version, int position,
			String json) throws JSONException {
		this.qdId = qdId;
		this.version = version;
		this.position = position;

		JSONObject object = new JSONObject(json);
		this.title = object.getString("title");
		this.iconUrl = object.getString("icon_url");
		this.url = object.getString("url");

		// optString gives an empty string for an absent key, and that becomes "normal", the same
		// default the no-argument constructor uses.
		String screen_res = object.optString("screen");
		this.screen = TextUtils.isEmpty(screen_res) ? "normal" : screen_res;
	}

	public static QuickDialCarouselItem fromItemData(QuickDialItemData item) {
		QuickDialCarouselItem cItem = new QuickDialCarouselItem();
		cItem.qdId = item.id;
		// Position 0 puts the cell's own entry ahead of its server carousel entries, which
		// QuickDialItemData numbers from 1. Version stays 0.
		cItem.position = 0;
		cItem.title = item.title;
		cItem.screen = item.screen;
		cItem.url = item.url;

		cItem.iconBytes = item.iconBytes;
		cItem.iconUrl = item.iconUrl;

		cItem.source = item.source;
		return cItem;
	}

	@Override
	public final String toString() {
		return "QuickDialCarouselItem [qdID=" + this.qdId + ", title="
				+ this.title + ", url=" + this.url + ", screen=" + this.screen
				+ ", iconUrl=" + this.iconUrl + ", qdVersion=" + this.version
				+ ", position=" + this.position + "]";
	}

	/**
	 * Returns null when no icon bytes are held; otherwise it wraps whatever BitmapFactory decodes
	 * from the full byte array.
	 */
	public final Drawable toDrawable() {
		BitmapDrawable d = null;
		if (this.iconBytes != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					this.iconBytes, 0, this.iconBytes.length);
			d = new BitmapDrawable(bitmap);
		}
		return d;
	}
}

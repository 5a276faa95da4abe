/*
 * One quick dial cell as read from storage or from server JSON, with an optional list of carousel
 * alternates. On first use, getCurrent or next lazily builds a sorted list that holds an entry
 * made from the cell itself (position 0) plus all carousel entries. carouselIndex then walks that
 * list and wraps around at the end.
 */
package com.mx.garralia.navigation;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mx.garralia.util.DebugLog;

public final class QuickDialItemData {
	public int id;
	public int version;
	public int resId;
	public String screen;
	public ArrayList<QuickDialCarouselItem> carousel;
	/**
	 * Built once and kept for good, so later changes to carousel or to the cell's own fields do
	 * not reach entries already resolved.
	 */
	private ArrayList<QuickDialCarouselItem> resolvedItems;
	/**
	 * -1 means no entry has been shown yet, so the first getCurrent falls through to next and
	 * lands on index 0.
	 */
	private int carouselIndex;
	public int spare1;
	public int spare2;
	int supportSdk;
	int supportFrom;
	public String language;
	public boolean deletable;
	public boolean deleted;
	public String title;
	public String url;
	public String iconUrl;
	public byte[] iconBytes;
	public int source;
	public int position;
	public int flag;
	public boolean userModified;
	public String align;
	public int sort;
	/** The colour behind the title of a cell that has no icon. */
	public int bgColor = 0xff3d6f9e;

	public QuickDialItemData() {
		this.id = -1;
		this.deletable = true;
		this.deleted = false;
		this.screen = "normal";
		this.source = 2;
		this.flag = 0;
		this.userModified = false;
		this.version = 0;
		this.carouselIndex = -1;
		this.title = "";
		this.url = "";
		this.iconUrl = "";
	}

	/**
	 * Unlike the no-argument constructor, this one leaves title, url and iconUrl null. Only id,
	 * version and the carousel come from the JSON, and "id", "ver" and "info" are all required.
	 */
	public QuickDialItemData(String json) throws JSONException {
		super();
		this.id = -1;
		this.deletable = true;
		this.deleted = false;
		this.screen = "normal";
		this.source = 2;
		this.flag = 0;
		this.userModified = false;
		this.version = 0;
		this.carouselIndex = -1;

		JSONObject object = new JSONObject(json);
		this.id = object.getInt("id");
		this.version = object.getInt("ver");

		JSONArray carousels = object.getJSONArray("info");

		int i = 0;
		while (i < carousels.length()) {
			// carousel stays null when "info" is an empty array, and hasCarousel then reports
			// false.
			if (this.carousel == null) {
				this.carousel = new ArrayList<QuickDialCarouselItem>();
			}

			// Each array element is itself a JSON string. Element i gets position i+1, so the
			// first entry is position 1, just after the cell's own entry at 0.
			QuickDialCarouselItem newObj = new QuickDialCarouselItem(
					this.id, this.version, i + 1, carousels.getString(i));
			this.carousel.add(newObj);
			++i;
		}
	}

	@Override
	public final String toString() {
		return "QuickDialItemData [id=" + this.id + ", title=" + this.title
				+ ", url=" + this.url + ", iconUrl=" + this.iconUrl
				+ ", deletable=" + this.deletable + ", screen=" + this.screen
				+ ", align=" + this.align + ", language=" + this.language
				+ ", supportFrom=" + this.supportFrom + ", supportSdk="
				+ this.supportSdk + ", position=" + this.position + ", sort="
				+ this.sort + ", source=" + this.source + ", flag=" + this.flag
				+ ", userModified=" + this.userModified + ", version="
				+ this.version + ", carousel=" + this.carousel + "]";
	}

	private void resolveCarousel() {
		if (this.resolvedItems == null) {
			this.resolvedItems = new ArrayList<QuickDialCarouselItem>();
			QuickDialCarouselItem current = QuickDialCarouselItem.fromItemData(this);
			this.resolvedItems.add(current);
			if (this.carousel != null) {
				this.resolvedItems.addAll(this.carousel);
			}

			// Sorting uses position. With a two-entry carousel the order is the cell itself (0),
			// then the entries at 1 and 2.
			Collections.sort(this.resolvedItems);
		}
	}

	public final QuickDialCarouselItem getCurrent() {
		this.resolveCarousel();

		QuickDialCarouselItem item;
		// The bounds check also covers the initial -1, so the first call advances rather than
		// failing.
		if (this.carouselIndex >= 0
				&& this.carouselIndex < this.resolvedItems.size()) {
			item = this.resolvedItems.get(this.carouselIndex);
		} else {
			item = this.next();
		}

		return item;
	}

	public final QuickDialCarouselItem next() {
		this.resolveCarousel();

		int count = this.resolvedItems.size();
		// Advances and wraps. With three resolved entries, index 2 goes to 0 and index -1 goes to
		// 0.
		this.carouselIndex = this.carouselIndex + 1 < count ? this.carouselIndex + 1
				: 0;
		QuickDialCarouselItem current = this.resolvedItems
				.get(this.carouselIndex);

		String msg = "qd " + this.title + " move to next carousel "
				+ current.title;
		DebugLog.debug();

		return current;
	}

	/**
	 * This checks only the server carousel, not the resolved list, which always holds at least the
	 * cell's own entry.
	 */
	public final boolean hasCarousel() {
		return this.carousel != null && this.carousel.size() > 0;
	}
}

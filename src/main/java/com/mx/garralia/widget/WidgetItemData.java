/*
 * Mutable holder for one widget entry. It keeps channel fields (section id, title, unread count,
 * icon resource id, locale) and the newest item's id, title and update time. WidgetDataLoader
 * fills it through the setters, and readers get the values back through the getters.
 */
package com.mx.garralia.widget;

/**
 * Store the item info for widget
 * 
 */
public final class WidgetItemData {
	/**
	 * Drawable resource id found through getIdentifier; it is 0 when no drawable matches the name.
	 */
	private int iconId;
	private String itemTitle;
	private int unreadCount;
	private String sectionId;
	private String channelTitle;
	/**
	 * Stays 0 when the channel has no items and the load ends as NON_DATA.
	 */
	private int itemId;
	/**
	 * Raw item_updated value of the newest item; it is 0 until an item is loaded.
	 */
	private long updateTime;
	/**
	 * Language and country joined by an underscore, as getLocaleCode builds it, for example en_US.
	 */
	private String locale;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
}

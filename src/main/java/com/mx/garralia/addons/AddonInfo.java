/*
 * Value object built from one "addon" XML element of the addons list; each field is copied from an
 * attribute of the same element. Both the online list and the installed-addons screen create these
 * while parsing and later compare packageName and versionCode against installed addons.
 */
package com.mx.garralia.addons;

import org.w3c.dom.Element;

public final class AddonInfo
{
	public String id;
	public String type;
	public String name;
	public String iconUrl;
	public String detailUrl;
	public String downloadUrl;
	public String shortDescription;
	public String appSize;
	public String authorName;
	public int supportFrom;
	public int supportSdk;
	public String versionName;
	public int versionCode;
	public String packageName;


	/**
	 * DOM getAttribute returns an empty string for absent attributes, so the string fields are
	 * never null here.
	 */
	AddonInfo(Element element)
	{
		this.id = element.getAttribute("id");
		this.type = element.getAttribute("type");
		this.name = element.getAttribute("name");
		this.iconUrl = element.getAttribute("icon_url");
		this.detailUrl = element.getAttribute("detail_url");
		this.downloadUrl = element.getAttribute("download_url");
		this.shortDescription = element.getAttribute("short_description");
		this.appSize = element.getAttribute("app_size");
		this.authorName = element.getAttribute("author_name");
		// The three numeric attributes are parsed with Integer.valueOf, so a missing or
		// non-numeric value throws NumberFormatException and no AddonInfo is created.
		this.supportFrom = Integer.valueOf(element.getAttribute("support_from"));
		this.supportSdk = Integer.valueOf(element.getAttribute("support_sdk"));
		this.versionName = element.getAttribute("vname");
		this.versionCode = Integer.valueOf(element.getAttribute("vcode"));
		this.packageName = element.getAttribute("pkg");
	}

}

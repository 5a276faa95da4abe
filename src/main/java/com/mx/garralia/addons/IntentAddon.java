/*
 * Addon entry that is launched by sending an Intent to a named class in its owner package, as an
 * activity, broadcast or service depending on launchType. Its icon and title come from resources
 * in the owner package, looked up by keys built from the addon id and the class name, with a
 * class-specific key tried before an addon-wide one. className must be set before getIcon,
 * getTitle or launch is called.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class IntentAddon extends AddonBase
{
	// 0: activity, 1: broadcast receiver, 2: service
	int launchType = 0;
	/**
	 * Fully qualified target class inside the owner package.
	 */
	String className = null;

	@Override
	public final Drawable getIcon()
	{
		// The class segment keeps the leading dot and its original case: for "a.b.Foo" it is
		// ".Foo", giving "ex_<id>_.Foo_icon".
		String classIconKey = "ex_" + id + "_" + className.substring(className.lastIndexOf('.')) + "_icon";
		String addonIconKey = "ex_" + id + "_icon";

		Drawable d = loadIcon(classIconKey);
		if(d != null)
			return d;

		// Falls back to the addon-wide icon key; the result may still be null.
		d = loadIcon(addonIconKey);
		return d;
	}

	public final String getTitle()
	{
		// Here the dot is dropped and the name lowercased: "a.b.Foo" becomes "foo", giving
		// "ex_<id>_foo_text".
		String classTextKey = "ex_" + id + "_" + className.substring(className.lastIndexOf('.') + 1).toLowerCase(Locale.getDefault()) + "_text";
		String addonTextKey = "ex_" + id + "_text";
		CharSequence title = loadText(classTextKey);

		if(title == null)
		{
			title = loadText(addonTextKey);
		}

		// If neither key yields text, or the text is empty, the title is "noname".
		if(TextUtils.isEmpty(title))
		{
			return "noname";
		}
		else
		{
			return title.toString();
		}
	}
	
	private Drawable loadIcon(String key) {
		return owner.loadDrawable(key);
	}
	
	private CharSequence loadText(String key) {
		return owner.loadText(key);
	}
	
	public void launch(Context context, HashMap parameter) {
		Intent intent = new Intent();
		// Only non-empty "url" and "title" values from the parameter map are copied as extras.
		if (parameter != null) {
			String url = (String) parameter.get("url");
			String title = (String) parameter.get("title");
			if (!TextUtils.isEmpty(url))
				intent.putExtra("url", url);
			if (!TextUtils.isEmpty(title))
				intent.putExtra("title", title);
		}

		intent.setAction("com.mx.intent.action.PLUGIN");
		// The category comes from the addon id and is added on each of the three launch paths.
		String category = AndroidAddon.getCategory(id);
		if (this.launchType == 0) {
			intent.addCategory(category);
			intent.setClassName(owner.getPackageName(), this.className);
			context.startActivity(intent);
		} else if (this.launchType == 1) {
			intent.addCategory(category);
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that have
			// not been started yet.
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setClassName(owner.getPackageName(), className);
			context.sendBroadcast(intent);
		} else if (this.launchType == 2) {
			intent.addCategory(category);
			intent.setClassName(owner.getPackageName(), className);
			context.startService(intent);
		} else {
			// Any launchType other than 0, 1 or 2 ends in an IllegalStateException.
			throw new IllegalStateException("extenson type is not we expected,can't send intent to me");
		}
	}
}

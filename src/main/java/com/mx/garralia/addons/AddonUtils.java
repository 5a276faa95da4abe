/*
 * Static helpers over AddonManager's addon registry. They build a menu from addons of one type,
 * launch an addon by the menu id given to it, and find an addon package's "main_view" entry. Menu
 * items use the addon's hashCode as their id, and launchAddon matches on that same value.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.mx.braretro.MxMenu;

import java.util.ArrayList;
import java.util.HashMap;

public final class AddonUtils {
	public static void fillMenu(MxMenu menu, String type) {
		ArrayList<AddonBase> addons = AddonManager.getInstance().getAddonsByType(type);
		for(int i=0,size=addons.size(); i<size; i++) {
			AddonBase addon = addons.get(i);
			String title = addon.getTitle();
			Drawable icon = addon.getIcon();
			// Addons without a title are left out of the menu.
			if(!TextUtils.isEmpty(title)) {
				// hashCode is the item id that launchAddon later compares against.
				menu.createItem(title, icon, addon.hashCode());
			}
		}
	}

	public static void launchAddon(Context context, int id, HashMap parameter) {
		ArrayList<AddonBase> addons = AddonManager.getInstance().getAddons();
		for(int i = 0; i < addons.size(); i++) {
			AddonBase addon = addons.get(i);
			// Only the first addon whose hashCode equals the id is launched; if none matches,
			// nothing happens.
			if(addon.hashCode() == id) {
				addon.launch(context, parameter);
				break;
			}
		}
	}
	
	public static AddonBase findMainViewAddon(String packageName) {
		ArrayList<AddonBase> addons = AddonManager.getInstance().getAddons();
		for(int i = 0; i < addons.size(); i++) {
			AddonBase addon = addons.get(i);
			// Both conditions must hold: the entry id is "main_view" and its owner's package name
			// equals the one asked for.
			if(addon.id.equals("main_view") && addon.owner.getPackageName().equals(packageName)) {
				return addon;
			}
		}
		return null;
	}
}

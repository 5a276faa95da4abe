/*
 * Plain field holder with no logic. It keeps the adapter that made it alongside the row's icon,
 * texts, action area and buttons.
 */
package com.mx.garralia.addons;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one installed add-on row (addon_list_item), kept in the row's tag.
 */
final class AddonViewHolder
{
	final ExistsAddonAdapter	adapter;
	ImageView					icon;
	TextView					title;
	TextView					version;
	ImageView					updateIcon;
	LinearLayout				actions;
	RelativeLayout				contentLayout;
	ImageButton					downloadButton;
	ImageButton					removeButton;
	ImageButton					moreButton;


	AddonViewHolder(ExistsAddonAdapter adapter)
	{
		this.adapter = adapter;
	}
}

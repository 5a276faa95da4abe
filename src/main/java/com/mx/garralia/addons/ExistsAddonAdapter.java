/*
 * List adapter for the installed-addons screen. It builds one row per entry of the view's addons
 * list and a footer row for the last position. Each addon row is reset and refilled from the Addon
 * and from the catalogue in view.addonInfos, which decides whether the update marker shows. Click
 * handling is spread over per-row listener objects that each hold this adapter and the addon.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.R;

final class ExistsAddonAdapter extends BaseAdapter
{
	public ExistsAddonAdapter(MxExistsAddonsClientView view)
	{
		this.view = view;
	}

	public int getCount()
	{
		// The count includes the final entry that getView draws as the footer, so the list must
		// end with that entry.
		return this.view.addons.size();
	}

	public Object getItem(int index)
	{
		return this.view.addons.get(index);
	}

	public long getItemId(int index)
	{
		return index;
	}

	public View getView(final int index, View contentView, ViewGroup viewGroup)
	{
		RelativeLayout itemLayout;
		AddonViewHolder viewHolder;

		// The last position is a footer, not an addon
		if (index < getCount() - 1)
		{
			// Footer views carry no tag, so a recycled footer is never reused as an addon row.
			if (contentView == null || contentView.getTag() == null)
			{
				itemLayout = createItemLayout();
				viewHolder = new AddonViewHolder(this);
				itemLayout.setTag(viewHolder);
				viewHolder.icon = (ImageView) itemLayout.findViewById(R.id.icon);
				viewHolder.title = (TextView) itemLayout.findViewById(R.id.title);
				viewHolder.version = (TextView) itemLayout.findViewById(R.id.version);
				viewHolder.updateIcon = (ImageView) itemLayout.findViewById(R.id.icon_update);
				viewHolder.actions = (LinearLayout) itemLayout.findViewById(R.id.action_layout);
				viewHolder.contentLayout = (RelativeLayout) itemLayout.findViewById(R.id.layout_content);
				viewHolder.downloadButton = (ImageButton) itemLayout.findViewById(R.id.btn_download);
				viewHolder.removeButton = (ImageButton) itemLayout.findViewById(R.id.btn_remove);
				viewHolder.moreButton = (ImageButton) itemLayout.findViewById(R.id.btn_more);
			}
			else
			{
				itemLayout = (RelativeLayout) contentView;
			}
			
			// The tag holds the AddonViewHolder, which avoids repeated findViewById calls on
			// recycled rows.
			viewHolder = (AddonViewHolder)itemLayout.getTag();
			// Every visibility and listener is reset first, because a recycled row keeps the state
			// of whichever addon it showed last.
			viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewHolder.updateIcon.setVisibility(View.GONE);
			viewHolder.contentLayout.setVisibility(View.VISIBLE);		
			viewHolder.removeButton.setVisibility(View.VISIBLE);
			viewHolder.downloadButton.setVisibility(View.VISIBLE);
			viewHolder.moreButton.setVisibility(View.VISIBLE);
			viewHolder.version.setVisibility(View.VISIBLE);
			viewHolder.icon.setVisibility(View.VISIBLE);
			
			itemLayout.setOnClickListener(null);
			viewHolder.icon.setOnClickListener(null);
			viewHolder.downloadButton.setOnClickListener(null);
			viewHolder.moreButton.setOnClickListener(null);

			Addon addon = view.addons.get(index);
			viewHolder.icon.setImageDrawable(addon.getIcon());

			String title = addon.getName();
			viewHolder.title.setText(title);

			viewHolder.version.setText("v" + addon.getVersionName());

			// Installed addons show only the remove button and others show only the download
			// button.
			if (addon.isInstalled())
			{
				viewHolder.removeButton.setVisibility(View.VISIBLE);
				viewHolder.downloadButton.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.removeButton.setVisibility(View.GONE);
				viewHolder.downloadButton.setVisibility(View.VISIBLE);
			}

			// The update marker appears only when the first catalogue entry with the same package
			// name, ignoring case, has a higher version code; example: installed 2 and catalogue 3
			// shows the marker, installed 3 and catalogue 3 does not.
			int versionCode = addon.getVersionCode();
			int infosSize = view.addonInfos.size();
			String packageName = addon.getPackageName();
			for (int i = 0; i < infosSize; i++)
			{
				if (packageName.equalsIgnoreCase(view.addonInfos.get(i).packageName))
				{
					if (view.addonInfos.get(i).versionCode > versionCode)
					{
						viewHolder.updateIcon.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			
			// New listener objects are created on each bind so each one refers to the addon
			// currently shown in this row.
			viewHolder.icon.setOnClickListener(new DownloadClickListener(this, addon));
			viewHolder.removeButton.setOnClickListener(new RemoveClickListener(this, addon));
			viewHolder.downloadButton.setOnClickListener(new DownloadButtonClickListener(this, addon));
			viewHolder.moreButton.setOnClickListener(new MoreClickListener(this, addon));
			viewHolder.actions.setOnClickListener(new ContentClickListener(this, addon));
		}
		else
		{
			// The footer is built new on every call and is never recycled.
			TextView textView = new TextView(view.getActivity());
			textView.setText(R.string.addon_footer);
			textView.setTextColor(view.getResources().getColor(R.color.nav_more_load_text_color));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// createItemLayout is reused only for its item-style params, which are then replaced;
			// removeAllViews empties the inflated content.
			RelativeLayout layout = createItemLayout();
			layout.removeAllViews();
			int height = view.getResources().getDimensionPixelSize(R.dimen.exists_addon_footer_height);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
			layout.setLayoutParams(params);
			layout.addView(textView);
			layout.setOnClickListener(new EmptyFooterClickListener(this));
			return layout;
		}

		return itemLayout;
	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Inflates the item layout with no parent and sets a fixed row height from the dimension
	 * resource.
	 */
	private RelativeLayout createItemLayout()
	{
		RelativeLayout itemLayout = null;
		LayoutInflater inflater = (LayoutInflater) view.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayout = (RelativeLayout) inflater.inflate(R.layout.addon_list_item, null);
		int height = view.getResources().getDimensionPixelSize(R.dimen.exists_addon_item_height);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		itemLayout.setLayoutParams(params);
		return itemLayout;
	}

	final MxExistsAddonsClientView	view;
}

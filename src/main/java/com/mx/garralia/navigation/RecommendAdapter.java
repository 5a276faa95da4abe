/*
 * Backs the recommendation list with a list of JSON objects that RecommendHandler appends to.
 * getView recycles rows through RecommendViewHolder and fills the text fields and badges from the
 * JSON keys. It also plays a scroll animation chosen by direction and asks the fragment to load
 * each row's app icon and favorite button. getItemId returns the position itself.
 */
package com.mx.garralia.navigation;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.R;

import java.util.ArrayList;

import org.json.JSONObject;

final class RecommendAdapter extends BaseAdapter {
	
	final QuickDialRecommendFragment fragment;
	
	private RecommendAdapter(QuickDialRecommendFragment quickdialrecommendfragment) {
		super();
		// This package-visible list is changed directly by RecommendHandler, which must call
		// notifyDataSetChanged after each change.
		items = new ArrayList<JSONObject>();
		// Starting at -1 makes the first bound row animate with scroll_down, since every position
		// is above it.
		lastPosition = -1;
		fragment = quickdialrecommendfragment;
	}
	
	RecommendAdapter(QuickDialRecommendFragment quickdialrecommendfragment, byte b) {
		this(quickdialrecommendfragment);
	}
	
	@Override
	public final Object getItem(int i)
	{
		return getJsonObject(i);
	}
	
	@Override
	public final int getCount()
	{
		return items.size();
	}
	
	public final JSONObject getJsonObject(int i)
	{
		// Throws IndexOutOfBoundsException for positions outside 0 to getCount()-1.
		return items.get(i);
	}
	
	@Override
	public final long getItemId(int i)
	{
		return i;
	}
	
	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		RecommendViewHolder recommendViewHolder;
		if (view == null)
		{
			recommendViewHolder  = new RecommendViewHolder(fragment, (byte) 0);
			// The row is inflated with a null parent, so no parent supplies layout params for the
			// row's root.
			view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.quick_dial_recommend_item, null);
			recommendViewHolder.icon = (ImageView)view.findViewById(R.id.item_icon);
			recommendViewHolder.appName = (TextView)view.findViewById(R.id.app_name);
			recommendViewHolder.newBadge = (TextView)view.findViewById(R.id.new_badge);
			recommendViewHolder.recommendBadge = (TextView)view.findViewById(R.id.recommend_badge);
			recommendViewHolder.description = (TextView)view.findViewById(R.id.description_view);
			recommendViewHolder.category = (TextView)view.findViewById(R.id.category);
			recommendViewHolder.favicon = (ImageView)view.findViewById(R.id.item_favorite);
			view.setTag(recommendViewHolder);
		} else
		{
			recommendViewHolder = (RecommendViewHolder)view.getTag();
		}
		JSONObject jsonobject1 = items.get(i);
		recommendViewHolder.appName.setText(jsonobject1.optString("appname"));
		recommendViewHolder.description.setText(jsonobject1.optString("description"));
		recommendViewHolder.category.setText(jsonobject1.optString("categorytitle"));
		// The badge texts are reset on every bind; only their visibility depends on the item.
		recommendViewHolder.newBadge.setText(R.string.quick_dial_recommend_badge_new);
		recommendViewHolder.recommendBadge.setText(R.string.quick_dial_recommend_badge_recommend);
		// 8 and 0 are View.GONE and View.VISIBLE, so a recycled row that had a badge gets it
		// hidden. A missing isnew key reads as 0 and hides the badge. A badge that is INVISIBLE
		// matches neither check and stays as it is.
		if (jsonobject1.optInt("isnew") == 1)
		{
			if (recommendViewHolder.newBadge.getVisibility() == 8)
			{
				recommendViewHolder.newBadge.setVisibility(View.VISIBLE);
			}
		}
		else
		if (recommendViewHolder.newBadge.getVisibility() == 0)
		{
			recommendViewHolder.newBadge.setVisibility(View.GONE);
		}
		if (jsonobject1.optInt("iscommend") == 1)
		{
			if (recommendViewHolder.recommendBadge.getVisibility() == 8)
			{
				recommendViewHolder.recommendBadge.setVisibility(View.VISIBLE);
			}
		}
		else
		if (recommendViewHolder.recommendBadge.getVisibility() == 0)
		{
			recommendViewHolder.recommendBadge.setVisibility(View.GONE);
		}
		// Binding position 5 after lastPosition 7 picks scroll_up, and binding 8 after 7 picks
		// scroll_down. Rebinding the same position counts as up.
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), i <= lastPosition ? R.anim.recommend_scroll_up : R.anim.recommend_scroll_down);
		view.startAnimation(animation);
		lastPosition = i;
		QuickDialRecommendFragment quickdialrecommendfragment = fragment;
		ImageView imageview = recommendViewHolder.icon;
		String s = jsonobject1.optString("icon");
		quickdialrecommendfragment.loadIconInto(quickdialrecommendfragment,imageview,s);
		QuickDialRecommendFragment quickdialrecommendfragment1 = fragment;
		ImageView imageview1 = recommendViewHolder.favicon;
		// The favorite button is keyed by the decoded page URL, not the raw JSON value.
		String s1 = Uri.decode(jsonobject1.optString("url"));
		quickdialrecommendfragment1.loadFaviconInto(quickdialrecommendfragment1, imageview1, s1);
		return view;
	}
	
	ArrayList<JSONObject> items;
	private int lastPosition;
}

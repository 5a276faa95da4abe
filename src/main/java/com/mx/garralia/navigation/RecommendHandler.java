/*
 * Dispatches messages for the recommendation fragment on the handler's thread, matching what
 * against the fragment's MSG_ codes. Background tasks post loaded JSON arrays, icon bitmaps,
 * favorite flags and add or delete results here. Each branch unpacks message.obj in the layout its
 * sender used, then updates the adapter, a view or a toast; an unmatched code is ignored.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecommendHandler extends Handler {
	final QuickDialRecommendFragment fragment;
	
	RecommendHandler(QuickDialRecommendFragment quickdialrecommendfragment)
	{
		super();
		fragment = quickdialrecommendfragment;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		if (message.what == fragment.MSG_ITEMS_LOADED)
		{
			DebugLog.log();
			fragment.resetFetchState();
			// obj must be a JSONArray. Objects that containsItem finds already in the adapter are
			// skipped, so repeated pages or reloads add no duplicates.
			JSONArray jsonarray = (JSONArray)message.obj;
			try
			{
				for (int ix = 0; ix< jsonarray.length(); ix++) {
					JSONObject jsonobject = jsonarray.getJSONObject(ix);
					if (!QuickDialRecommendFragment.containsItem(fragment.adapter.items, jsonobject)) {
						fragment.adapter.items.add(jsonobject);
					}
				}
				// If getJSONObject throws partway through, the objects added before the failure
				// stay, but notifyDataSetChanged is skipped for this message.
				fragment.adapter.notifyDataSetChanged();
			}
			catch (JSONException jsonexception)
			{
				jsonexception.printStackTrace();
			}
		}
		else if (message.what == fragment.MSG_ICON_LOADED)
		{
			DebugLog.log();
			// obj is an Object[] holding the ImageView and then a Bitmap or null; a null bitmap
			// clears the image.
			Object aobj[] = (Object [])message.obj;
			ImageView imageview = (ImageView)aobj[0];
			Bitmap bitmap;
			if (aobj[1] != null)
			{
				bitmap = (Bitmap)aobj[1];
			}else{
				bitmap = null;
			}
			imageview.setImageBitmap(bitmap);
		}
		else
		if (message.what == fragment.MSG_FAVORITE_TOGGLED)
		{
			DebugLog.log();
			// This follows FavoriteToggleTask's layout: index 0 is the view and index 1 a Boolean.
			// True shows the minus background and false shows plus.
			Object aobj1[] = (Object [])message.obj;
			ImageView imageview1 = (ImageView)aobj1[0];
			boolean flag = ((Boolean)aobj1[1]).booleanValue();
			if (flag)
			{
				imageview1.setBackgroundResource(R.drawable.btn_minus);
			}
			else
			{
				imageview1.setBackgroundResource(R.drawable.btn_plus);
			}
		}
		else
		if (message.what == fragment.MSG_ADD_DONE)
		{
			DebugLog.log();
			QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.quick_dial_item_added);
			QuickDialDao.notifyQuickDialChanged();
		}
		else
		if (message.what == fragment.MSG_HIDE_PROGRESS)
		{
			DebugLog.log();
			fragment.hideProgress(fragment);
		}
		else
		if (message.what == fragment.MSG_NOOP)
		{
			DebugLog.log();
		}
		else
		if (message.what == fragment.MSG_LOAD_EMPTY)
		{
			// An empty result on an empty list shows the empty view. If items are already shown,
			// it is treated as a failed load-more and only a toast appears.
			fragment.hideProgress(fragment);
			if (fragment.adapter.items.size() == 0)
			{
				fragment.showEmptyView(fragment);
			}
			else
			{
				QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.quick_dial_recommend_load_more_failed);
			}
			DebugLog.log();
		}
		else
		if (message.what == fragment.MSG_REFRESH_LIST)
		{
			fragment.refreshList(fragment);
		}
		else
		if (message.what == fragment.MSG_DELETE_DONE)
		{
			QuickDialRecommendFragment.showToast(fragment.getActivity(), R.string.quick_dial_recommend_delete_done);
			QuickDialDao.notifyQuickDialChanged();
		}
	}

}

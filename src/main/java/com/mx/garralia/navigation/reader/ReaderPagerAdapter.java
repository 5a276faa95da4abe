/*
 * Supplies the local reader's ViewPager with one ReaderPageView per ReaderItem. Each page loads
 * the bundled rss_read.html template. Items whose parentId is "1" have their body fetched through
 * the owner's worker handler, and their page is kept in pageViews until that body arrives.
 * notifyDataSetChanged then rebinds those pages, calls addData for each item whose body came in,
 * and drops it from pageViews so the data is pushed once.
 */
package com.mx.garralia.navigation.reader;

import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mx.garralia.MxWebView;
import com.mx.garralia.R;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

final class ReaderPagerAdapter extends PagerAdapter {

	/**
	 * setItems assigns the caller's list directly, so later changes to that list show here.
	 */
	ArrayList<ReaderItem> items;

	/**
	 * Holds pages still waiting for a body, keyed by position. Entries are removed in destroyItem
	 * or once the body has been delivered.
	 */
	SparseArray<ReaderPageView> pageViews;

	final RssNewsReaderActivity.ReaderForLocalClientView owner;

	/**
	 * 初始化ViewPager的数据源
	 * 
	 */
	public ReaderPagerAdapter(RssNewsReaderActivity.ReaderForLocalClientView
			readerforlocalclientview) {
		super();
		items = new ArrayList();
		pageViews = new SparseArray();
		owner = readerforlocalclientview;
	}

	/**
	 * 设置数据源
	 * 
	 */

	public final void setItems(ArrayList<ReaderItem> arraylist) {
		items = arraylist;
	}

	/**
	 * 获取ReaderItem用于填充View中的内容
	 * 
	 */

	public final ReaderItem getItem(int i) {
		// Only the upper bound is checked, so any index at or past the end returns null, while a
		// negative index throws.
		if (items.size() > i) {
			return items.get(i);
		} else {
			return null;
		}
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * Determines whether a page View is associated with a specific key object
	 * as returned by
	 * {@link #instantiateItem(ViewGroup, int)}. This method is required for a
	 * PagerAdapter to function properly.
	 * 
	 */
	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	/**
	 * 实例化分页Page
	 * 
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		String tag = (new StringBuilder("webview.position")).append(position)
				.toString();
		DebugLog.debug();
		ReaderItem item = items.get(position);

		ReaderPageView view = owner.createWebView(item,
				new RssNewsReaderActivity.ReaderForLocalClientView.JsObjRssReader(owner, item));
		MxWebView webView = view.webView;
		
		// The tools take the page shown at the start, not the first one built beside it.
		if (owner.activity.firstLoad && position == owner.activity.currentPosition) {
			owner.webView = webView;
			RssNewsReaderActivity.onWebViewReady(owner.activity);
		}

		// Only items with parentId "1" get a retry listener and a fetch. When offline, the retry
		// view is shown at once together with a toast.
		if (item != null) {
			view.bindItem(item);
			if ("1".equals(item.parentId)) {
				View.OnClickListener onclicklistener = new RetryClickListener(this,
						position, view);
				view.retryView.setOnClickListener(onclicklistener);

				if (NetworkUtils.isNetworkAvailable(
						owner.activity.getApplicationContext())) {
					fetchBody(item);
				} else {
					item.showRefreshView = true;
					view.bindItem(item);
					Toast.makeText(
							owner.getContext(),
							owner.activity.getString(R.string.rss_tip_network_unavailable),
							Toast.LENGTH_SHORT).show();
				}
				pageViews.put(position, view);
			}

			// Every non-null item loads the same template; the item's data reaches it through the
			// rssRead object passed to createWebView.
			webView.loadUrl("file:///android_asset/rss_read.html");
		}
		// The tag is item.count, which PageChangeListener and message 300 use to find this page.
		view.setTag(Integer.valueOf(item.count));
		((ViewPager) container).addView(view);
		return view;
	}

	/**
	 * Sends what 3 with the item to the worker-thread handler, where BodyFetchHandler downloads
	 * it. With no network only a toast is shown, and the item is left unchanged.
	 */
	public final void fetchBody(ReaderItem readeritem) {
		boolean network = NetworkUtils
				.isNetworkAvailable(owner.activity.getApplicationContext());

		if (network) {
			Message message = new Message();
			message.what = 3;
			message.obj = readeritem;
			owner.handler.sendMessage(message);

		} else {
			Toast.makeText(owner.getContext(),
					owner.activity.getString(R.string.rss_tip_network_unavailable),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Remove a page for the given position. The adapter is responsible for
	 * removing the view from its container, although it only must ensure this
	 * is done by the time it returns from
	 * {@link #finishUpdate(ViewGroup)}.
	 * 
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		((ViewPager) container)
				.removeView((ReaderPageView) object);
		// Also drops the page from pageViews, so a later body arrival does not touch a destroyed
		// view.
		pageViews.remove(position);
	}

	@Override
	public final void notifyDataSetChanged() {
		// Entries are removed while iterating, so i is stepped back after each removal. Keys in a
		// SparseArray are ascending, so the first key past the item list ends the loop. Example:
		// with pending keys 2 and 3 and item 2 now "2", page 2 gets addData and is removed, i
		// returns to 0, and key 3 is checked next.
		for (int i = 0; i < pageViews.size(); i++) {
			int key = pageViews.keyAt(i);
			ReaderPageView readerpageview = pageViews.get(key);

			if (items.size() <= key) {
				break;
			}
			ReaderItem readeritem = items.get(key);

			if (readerpageview == null || readeritem == null) {
				continue;
			}
			readerpageview.bindItem(readeritem);

			if (!"2".equals(readeritem.parentId)) {
				continue;
			}

			readerpageview.webView.loadUrl("javascript:addData()");
			pageViews.remove(key);
			i--;
		}

		// super is called last, so the ViewPager is notified only after the pages have been
		// rebound.
		super.notifyDataSetChanged();
	}
}

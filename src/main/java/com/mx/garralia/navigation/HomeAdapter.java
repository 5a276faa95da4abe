/*
 * Feeds the phone home grid one cell per quick dial item plus a trailing add cell. It keeps one
 * CarouselController per carousel item, keyed by item id. Each getView builds a fresh HomeCellView
 * and binds or drops that item's controller. While carousels are enabled, it also reschedules
 * handler message 106 half a second ahead, and the handler answers by calling advanceCarousel.
 * pauseCarousels and resumeCarousels gate this through carouselEnabled.
 */
package com.mx.garralia.navigation;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.mx.garralia.R;
import com.mx.garralia.ads.ExchangeAdFactory;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class HomeAdapter extends BaseAdapter {
	final MxHomeView homeView;

	/**
	 * Grid position of the dragged cell, which getView draws invisible; -1 means none.
	 */
	private int selectedPosition = -1;
	/**
	 * Controllers by item id. getView adds and removes entries as items gain or lose a carousel,
	 * and stopCarousels empties the map.
	 */
	private HashMap<Integer, CarouselController> carouselHandlers = new HashMap<Integer, CarouselController>();
	private int currentCarouselId = -1;
	/**
	 * Item id last chosen by pickNextCarousel. It stays -1 until the map has an entry.
	 */
	private int nextCarouselId = -1;
	/**
	 * Set by resumeCarousels and cleared by pauseCarousels or after advanceCarousel starts one.
	 * getView schedules message 106 only while it is set.
	 */
	private boolean carouselEnabled = true;
	/**
	 * Ad views cached by item url, so a rebuilt cell reuses the existing view instead of creating
	 * another.
	 */
	private HashMap<String, View> alimamaViews = new HashMap<String, View>();

	HomeAdapter(MxHomeView homeView) {
		this.homeView = homeView;
	}

	public final void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public final int getCount() {
		// One more than the item count, for the add cell that getView renders at the last
		// position.
		return this.homeView.items.size() + 1;
	}

	@Override
	public final Object getItem(int position) {
		return (this.homeView.items != null) ? this.homeView.items.get(position)
				: null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Chooses uniformly among the controllers. Sorting the keys makes each random index map to a
	 * fixed id: keys {7, 3, 12} sort to [3, 7, 12], so i = 2 gives id 12. With an empty map,
	 * nextCarouselId keeps its previous value.
	 */
	private void pickNextCarousel() {
		if (this.carouselHandlers.size() > 0) {
			int i = new Random().nextInt(this.carouselHandlers.size());
			ArrayList<Integer> entrykey = new ArrayList<Integer>(
					this.carouselHandlers.keySet());
			Collections.sort(entrykey);
			int j = entrykey.get(i);
			this.nextCarouselId = j;
		}

		String message = new StringBuilder().append("find next carousel id=")
				.append(this.nextCarouselId).toString();
		DebugLog.v();
	}

	public final void advanceCarousel() {
		// Once a carousel starts, carouselEnabled is cleared, so each resume starts at most one.
		pickNextCarousel();
		if ((this.carouselHandlers.size() > 0) && (this.carouselEnabled)) {
			if (this.nextCarouselId < 0) {
				pickNextCarousel();
			}

			final CarouselController lastCarouselHandler = this.carouselHandlers
					.get(Integer.valueOf(this.currentCarouselId));
			if (lastCarouselHandler != null) {
				lastCarouselHandler.pause();
			}
			final CarouselController nextCarouselHandler = this.carouselHandlers
					.get(Integer.valueOf(this.nextCarouselId));
			if (nextCarouselHandler != null) {
				// start does nothing if this controller was paused and not resumed since, or has
				// no bound item or cell.
				nextCarouselHandler.start();
			}

			this.carouselEnabled = false;
		}
	}

	/**
	 * Each pause sets the controller's stopped flag and cancels its posted flips. The controllers
	 * ignore start until resumeCarousels runs.
	 */
	public final void pauseCarousels() {
		this.carouselEnabled = false;
		for (Map.Entry<Integer, CarouselController> entry : this.carouselHandlers
				.entrySet()) {
			entry.getValue().pause();
		}
	}

	/**
	 * Clears every stopped flag but restarts nothing. The next getView posts message 106, and that
	 * leads to advanceCarousel starting one controller.
	 */
	public final void resumeCarousels() {
		this.carouselEnabled = true;

		for (Map.Entry<Integer, CarouselController> element : this.carouselHandlers
				.entrySet()) {
			element.getValue().resume();
		}
	}

	/**
	 * Pausing first cancels posted flips while the controllers can still be reached; getView then
	 * creates new ones as needed.
	 */
	public final void stopCarousels() {
		pauseCarousels();
		this.carouselHandlers.clear();
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
		// A null observer is ignored instead of being passed to BaseAdapter.
		if (paramDataSetObserver != null)
			super.unregisterDataSetObserver(paramDataSetObserver);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String message = new StringBuilder().append("getView position: ")
				.append(position).toString();
		DebugLog.d();

		int index = position;
		// convertView is never reused, so every call builds a new cell. As a result,
		// CarouselController.bind always sees a different cell and resets its image.
		HomeCellView homeCellView = new HomeCellView(this.homeView,
				this.homeView.getContext());
		HomeCellView cellView = homeCellView;
		// Positions at or past the item count render the add cell.
		if (index >= this.homeView.items.size()) {
			cellView.imageSwitcher.setImageResource(R.drawable.quick_dial_add_item_icon);
			// -1 marks the add cell. setVisible(false) below also makes it non-draggable.
			cellView.position = -1;
			cellView.setContentDescription(homeView.getResources().getString(
					R.string.quick_dial_add_item));
			// INVISIBLE rather than GONE, so the grid keeps its slot during edit mode.
			if (this.homeView.isEditMode()) {
				cellView.setVisibility(View.INVISIBLE);
			} else {
				cellView.setVisibility(View.VISIBLE);
			}
			cellView.setVisible(false);
			// The add cell gets id 1000 and item cells get -1, so the two kinds differ by id.
			cellView.setId(1000);

		} else {
			cellView.setId(-1);

			final QuickDialItemData item = this.homeView.items
					.get(index);
			cellView.setVisible(true);

			// With icon bytes, the image shows and the title text is hidden. Without them, the
			// image is hidden and the title is drawn on the item's background color.
			if (item.iconBytes != null) {
				cellView.titleView.setVisibility(View.INVISIBLE);
			} else {
				cellView.imageSwitcher.setVisibility(View.INVISIBLE);
				cellView.titleView.setText(item.title);
				cellView.titleView.setBackgroundColor(item.bgColor);
			}

			// Non-deletable items never show the delete icon; deletable ones show it only in edit
			// mode and are GONE otherwise.
			if (!item.deletable) {
				cellView.iconView.setVisibility(View.INVISIBLE);
			} else {
				cellView.iconView
						.setVisibility((this.homeView.isEditMode() != true) ? View.GONE
								: View.VISIBLE);
				cellView.iconView.setOnClickListener(new DeleteClickListener(
						this, item));
			}

			if (item.hasCarousel()) {
				CarouselController carouselController = this.carouselHandlers
						.get(item.id);
				if (carouselController == null) {
					carouselController = new CarouselController(
							this.homeView);
					this.carouselHandlers.put(item.id, carouselController);
					String addedMessage = new StringBuilder().append(
							"new handler added,num=").append(
							this.carouselHandlers.size()).toString();
					DebugLog.i();
				}
				carouselController.bind(item, cellView);
			} else {
				// An item that has lost its carousel drops its controller, so advanceCarousel can
				// no longer pick it. Its single current image is loaded instead.
				if (this.carouselHandlers.get(item.id) != null) {
					this.carouselHandlers.remove(Integer.valueOf(item.id));
					String removedMessage = new StringBuilder().append(
							"handler removed,num=").append(
							this.carouselHandlers.size()).toString();
					DebugLog.i();
				}
				Drawable dd = MxHomeView
						.loadIcon(item.getCurrent());
				if (dd != null) {
					cellView.imageSwitcher.setImageDrawable(dd);
				} else {
					cellView.imageSwitcher
							.setVisibility(View.INVISIBLE);
				}
			}

			// HomeItemClickListener reads this tag back to decide what the tile opens.
			cellView.setTag(item);
			String itemUrl = item.url;

			if (!TextUtils.isEmpty(itemUrl)) {
				attachAlimamaView(cellView, itemUrl);
			} 
		}

		// The dragged item's cell is drawn invisible, so its slot shows empty during a drag.
		if (position == this.selectedPosition) {
			homeCellView.setVisibility(View.INVISIBLE);
		}

		// Removing before sending debounces: a burst of getView calls leaves a single message 106,
		// delivered 500 ms after the last call.
		if (this.carouselEnabled) {
			this.homeView.handler.removeMessages(106);
			this.homeView.handler.sendEmptyMessageDelayed(106, 500L);
		}
		return homeCellView;
	}

	/**
	 * Checks the lowercased url against each union wall domain and stops at the first match; with
	 * no match, nothing is added. A cached view is detached from its previous parent before being
	 * added here, because a view can have only one parent. A null from the factory leaves the cell
	 * without an ad.
	 */
	private void attachAlimamaView(HomeCellView cellView, String itemUrl) {
		String message = new StringBuilder().append("useAlimamaUnionWall itemUrl=")
				.append(itemUrl).toString();
		DebugLog.d();
		for (String domain : ExchangeAdFactory.UNION_WALL_DOMAINS) {
			boolean unionWall = itemUrl.toLowerCase(Locale.ENGLISH).contains(
					domain);
			if (!unionWall) {
				continue;
			}
			View view = this.alimamaViews.get(itemUrl);
			if (view == null) {
				view = ExchangeAdFactory.createAdView(
						this.homeView.getContext(), this.homeView);
				if (view == null) {
					return;
				}
				this.alimamaViews.put(itemUrl, view);
			} else {
				((ViewGroup) view.getParent()).removeView(view);
			}
			String addMessage = new StringBuilder().append("useAlimamaUnionWall addView domain=")
					.append(domain).toString();
			DebugLog.d();
			cellView.adContainer.addView(view,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			break;
		}
	}
}

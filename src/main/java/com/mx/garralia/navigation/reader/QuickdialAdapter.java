/*
 * Supplies the reader quick-dial grid with one tile per id in the shared section list, plus a
 * trailing add tile. getView builds or reuses a flip layout and fills it from the shared holder,
 * special-icon and section-state maps. For a channel with a thumbnail, the first bind flips from
 * its icon to the thumbnail, and later binds show the thumbnail directly. Without a thumbnail it
 * shows a fallback section icon. In edit mode it shows delete icons, hides the dragged tile and
 * the add tile, and wires each delete icon to a DeleteClickListener.
 */
package com.mx.garralia.navigation.reader;

import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ViewAnimator;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.R;

final class QuickdialAdapter extends BaseAdapter {
	
	final MxReaderQuickdialClientView clientView;
	
	/**
	 * Grid position of the tile being dragged, or -1 when no drag is active. QuickdialDragCallback
	 * sets it.
	 */
	private int dragPosition = -1;

	QuickdialAdapter(MxReaderQuickdialClientView clientView) {
		this.clientView = clientView;
	}

	public final void setDragPosition(int dragPosition) {
		this.dragPosition = dragPosition;
	}

	@Override
	public final int getCount() {
		// The extra slot is the add tile, so an empty id list still gives a count of 1.
		return MxReaderQuickdialClientView.sectionIds.size() + 1;
	}

	@Override
	public final Object getItem(int arg0) {
		// Items are not exposed through the adapter. getView reads the shared statics by position
		// instead.
		return null;
	}

	@Override
	public final long getItemId(int arg0) {
		return 0;
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		// observer 为空时不调用父类
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MxReaderQuickdialClientView _self = clientView;
		ReaderFlipLayout childLayout = null;
		// In edit mode a new layout is always built instead of recycling. A new one is also built
		// when the recycled view is not a flip layout.
		if (convertView == null || !(convertView instanceof ReaderFlipLayout)
				|| _self.isEditMode()) {// 判断是否缓存
			childLayout = new ReaderFlipLayout(_self, _self.getContext());
		} else {
			childLayout = (ReaderFlipLayout) convertView;
		}

		// Visibility is reset first, because a recycled layout may still be hidden from an earlier
		// bind.
		childLayout.setVisibility(View.VISIBLE);
		childLayout.controlsLayout.setVisibility(View.VISIBLE);
		// 长按点亮时拖动item应该不可见
		if (position == dragPosition && _self.isEditMode()) {
			// The dragged tile is hidden only in edit mode. For example, dragPosition 2 hides the
			// third tile.
			childLayout.setVisibility(View.INVISIBLE);
		} else {
			childLayout.setVisibility(View.VISIBLE);
		}

		// Positions at or past the id count are the add tile. With three ids, position 3 is the
		// add tile.
		if (position >= MxReaderQuickdialClientView.sectionIds.size()) {
			// "添加"按钮显示
			childLayout.controlsLayout.setVisibility(View.INVISIBLE);
			childLayout.messageView.setVisibility(View.GONE);
			childLayout.thumbView.setImageResource(R.drawable.reader_quickdial_add_icon);
			childLayout.iconView.setImageResource(R.drawable.reader_quickdial_add_icon);
			childLayout.progressBar.setVisibility(View.GONE);
			childLayout.setContentDescription(_self.getResources().getString(
					R.string.reader_quickdial_add));
			childLayout.actionIcon.setVisibility(View.GONE);
			
			// In edit mode the add tile is hidden, overriding the visibility set above.
			if (_self.isEditMode()) {
				childLayout.setVisibility(View.INVISIBLE);
			} else {
				childLayout.setVisibility(View.VISIBLE);
			}
			
			childLayout.setDraggable(false);
			// The fixed id 1001 marks the add tile. Channel tiles reset it to NO_ID, so a recycled
			// layout does not keep it.
			childLayout.setId(1001);
			view = childLayout;
		} else {
		    
			// 真正的频道显示
			childLayout.controlsLayout.setVisibility(View.INVISIBLE);
			childLayout.setId(View.NO_ID);
			String section = MxReaderQuickdialClientView.sectionIds.get(position);
			QuickdialViewHolder viewhodler = MxReaderQuickdialClientView.viewHolders
					.get(section);
			
			// A missing holder is created through the client view, so a tile can still bind before
			// the shared map has an entry for its id.
			if(viewhodler == null){
			    viewhodler = _self.createViewHodler(section);
			}
			
			viewhodler.toString();
			DebugLog.warn();
			
			String unNewstitle = viewhodler.title;
			String title = viewhodler.showTitle;

			childLayout.title = section;
			if (viewhodler.iconDrawable != null) {
				// 非缺省图片的情况
				if (viewhodler.needsFlip) { // 非第一次绑定时不用翻转
					childLayout.iconView.setVisibility(View.VISIBLE);

					// 设置iconview
					if (viewhodler.customIcon != null) {
						childLayout.iconView.setImageDrawable(viewhodler.customIcon);
					} else {
						BitmapDrawable drawable = null;
						// 特殊图标
						if (MxReaderQuickdialClientView.specialIcons.get(section) != null
								&& MxReaderQuickdialClientView.specialIcons.get(section) != 0) {
							drawable = (BitmapDrawable) _self.getResources()
									.getDrawable(
											MxReaderQuickdialClientView.specialIcons
													.get(section));
						} else {// 没有特殊图标使用父节点图标
							drawable = _self.getSectionIcon(viewhodler.parentId);
						}

						if (drawable != null) {
							childLayout.iconView.setImageDrawable(drawable);
						} else {
							// assign default icon if parent logo is lost
							childLayout.iconView
									.setImageResource(R.drawable.rss_icon_default);
							String message = "!!!!!!!!!!!!!! rss_icon_default is applied to section:"
									+ section;
							DebugLog.warn();
						}
					}

					// The flipper is rebuilt with the icon as child 0 and the thumbnail as child
					// 1. Removing all views resets the displayed child to 0, so showNext moves
					// from the icon to the thumbnail.
					childLayout.flipper.removeAllViews();
					childLayout.flipper.addView(childLayout.iconView);
					childLayout.flipper.addView(childLayout.thumbView);

					// 设置thumbnail
					childLayout.thumbView.setVisibility(View.VISIBLE);
					childLayout.thumbView.setImageDrawable(viewhodler.iconDrawable);
					
					// The flip is animated and the thumbnail brought forward only when
					// AppConfig.sdkVersion is above 14. Otherwise the flipper stays on its first
					// child.
					if (AppConfig.sdkVersion > 14){
						// 翻转动画：当前视图缩小翻出，下一视图放大翻入
						ViewAnimator animator = childLayout.flipper;
						com.a.a.a.a.c flipDirection = com.a.a.a.a.c.LEFT_RIGHT;
						View currentView = animator.getCurrentView();
						int displayedChild = animator.getDisplayedChild();
						// With two children and child 0 shown, nextChild is (0 + 1) % 2 = 1.
						int nextChild = (displayedChild + 1) % animator.getChildCount();
						View nextView = animator.getChildAt(nextChild);
						String flipMessage = "sectionId=" + currentView.hashCode() + ",to="
								+ nextView.hashCode();
						DebugLog.warn();
						// flipDirection is replaced by its e() result only when the next index
						// wraps below the current one, for example from 1 back to 0.
						if (nextChild < displayedChild) {
							flipDirection = flipDirection.e();
						}
						Animation[] animations = new Animation[2];
						// The pivot is the current view's center at bind time. A view not yet laid
						// out has width and height 0, which gives a pivot of 0,0.
						float centerX = currentView.getWidth() / 2.0F;
						float centerY = currentView.getHeight() / 2.0F;
						Animation outAnimation = new com.a.a.a.a.d(com.a.a.a.a.c.a(),
								flipDirection.c(), centerX, centerY, com.a.a.a.a.f.SCALE_DOWN);
						// The out half runs for 500 ms and the in half starts after a 500 ms
						// offset, so the halves play one after the other over 1000 ms.
						outAnimation.setDuration(500L);
						outAnimation.setFillAfter(true);
						outAnimation.setInterpolator(new AccelerateInterpolator());
						AnimationSet outSet = new AnimationSet(true);
						outSet.addAnimation(outAnimation);
						animations[0] = outSet;
						Animation inAnimation = new com.a.a.a.a.d(flipDirection.b(),
								com.a.a.a.a.c.d(), centerX, centerY, com.a.a.a.a.f.SCALE_UP);
						inAnimation.setDuration(500L);
						inAnimation.setFillAfter(true);
						inAnimation.setInterpolator(new AccelerateInterpolator());
						inAnimation.setStartOffset(500L);
						AnimationSet inSet = new AnimationSet(true);
						inSet.addAnimation(inAnimation);
						animations[1] = inSet;
						animator.setOutAnimation(animations[0]);
						animator.setInAnimation(animations[1]);
						animator.showNext();
					}
					// The flag is cleared and the holder stored back, so later binds of this
					// section take the plain thumbnail branch.
					viewhodler.needsFlip = false;
					MxReaderQuickdialClientView.viewHolders.put(section,
							viewhodler);
				} else {
					// 设置thumbnail
					childLayout.thumbView.setImageDrawable(viewhodler.iconDrawable);
					childLayout.thumbView.setVisibility(View.VISIBLE);
				}

			} else {// 缺省图片的情况
				// Without a thumbnail, the section's own icon is used when ReaderModeManager
				// reports one. Otherwise the parent's icon is used.
				String rssIconSection = viewhodler.parentId;
				
				if(ReaderModeManager.hasSectionIcon(section)){
				    rssIconSection = section;
				}
				
				BitmapDrawable iconDrawable = _self.getSectionIcon(rssIconSection);
				if (iconDrawable != null) {
					// 设置thumbnail
					childLayout.thumbView.setImageDrawable(iconDrawable);
				} else {
					// assign default icon if parent logo is lost
					childLayout.thumbView
							.setImageResource(R.drawable.rss_icon_default);
					String message = "!!!!!!!!!!!!!! rss_icon_default is applied to section:"
									+ section;
					DebugLog.warn();
				}

				// 隐藏iconView
				childLayout.thumbView.setVisibility(View.VISIBLE);
				// The icon view is hidden in this branch, and the thumbnail slot carries the
				// fallback icon.
				childLayout.iconView.setVisibility(View.INVISIBLE);
			}

			/* 检测状态 */
			SectionState state = MxReaderQuickdialClientView.sectionStates.get(section);
			if (state != null && state.loading) {
				childLayout.progressBar.setVisibility(View.VISIBLE);
			} else {
				childLayout.progressBar.setVisibility(View.GONE);
			}

			childLayout.subtitleView.setText(unNewstitle);
			childLayout.titleView.setText(title);
			// 文本为空，就显示空图片，否则就必要背景图
			if (TextUtils.isEmpty(unNewstitle) && TextUtils.isEmpty(title)) {
				childLayout.controlsLayout.setBackgroundDrawable(null);
				childLayout.controlsLayout.setVisibility(View.VISIBLE);
			} else {
				childLayout.controlsLayout
						.setBackgroundResource(R.drawable.reader_quickdial_text_bg);
				childLayout.controlsLayout.setVisibility(View.VISIBLE);
			}

			/* 检测新消息 */
			if (viewhodler.unreadCount > 0 && !_self.isEditMode()) {
				childLayout.messageView.setText(viewhodler.unreadCount + "");
				childLayout.messageView.setVisibility(View.VISIBLE);
			} else {
				childLayout.messageView.setVisibility(View.GONE);
			}

			/*
			 * 用以显示删除图标
			 */
			childLayout.actionIcon
					.setVisibility(_self.isEditMode() ? View.VISIBLE
							: View.INVISIBLE);
			// The reader_bookmark section never shows a delete icon, even in edit mode.
			if (section.equals("reader_bookmark")){
			    childLayout.actionIcon.setVisibility(View.GONE);
			}
			// DeleteClickListener reads this position as the index to remove.
			childLayout.actionIcon.setTag(position);
			// A new listener is created on each bind. It reaches the grid through this adapter's
			// clientView.
			childLayout.actionIcon.setOnClickListener(new DeleteClickListener(this));
			
			childLayout.setDraggable(true);
			view = childLayout;
		}
		return view;
	}
}

/*
 * One tile of the home grid, inflated from a layout whose child views become public fields for the
 * adapter and listeners to fill. Its height is forced to the home view's cellHeight, and
 * setVisible sets its drag eligibility. Two static helpers arm and clear the image switcher's
 * animations for CarouselController.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.anim.effect.flip.util.AnimationFactory;
import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class HomeCellView extends FrameLayout implements Draggable {
	public int position;
	final MxHomeView homeView;
	/**
	 * Returned by isDraggable and set through setVisible; it does not change the View's own
	 * visibility.
	 */
	public boolean visibleFlag = true;
	public ImageView iconView;
	public TextView titleView;
	public ImageSwitcher imageSwitcher;
	public ImageView leftIconView;
	public ImageView rightIconView;
	public ViewGroup adContainer;

	/**
	 * The incoming image flips in over 1000 ms. The outgoing one slides left over 1000 ms; type 2
	 * is RELATIVE_TO_PARENT, so -1.0 moves it one full parent width.
	 */
	static void setupFlipAnimation(HomeCellView cellView) {
		Animation in = AnimationFactory.flipIn(1000L,
				new AccelerateDecelerateInterpolator());
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		Animation out = new TranslateAnimation(2, 0.0F, 2, -1.0F, 2, 0.0F,
				2, 0.0F);
		out.setDuration(1000L);
		out.setInterpolator(interpolator);
		cellView.imageSwitcher.setInAnimation(in);
		cellView.imageSwitcher.setOutAnimation(out);
	}

	/**
	 * Stops any running animation and removes both switcher animations, so later image changes
	 * appear at once.
	 */
	static void clearFlipAnimation(HomeCellView cellView) {
		cellView.imageSwitcher.clearAnimation();
		cellView.imageSwitcher.setInAnimation(null);
		cellView.imageSwitcher.setOutAnimation(null);
	}

	public HomeCellView(MxHomeView homeView, Context context) {
		super(context);
		this.homeView = homeView;
		inflate(getContext(), R.layout.modify_item_view, this);
		iconView = ((ImageView) findViewById(R.id.icon_delete));
		titleView = ((TextView) findViewById(R.id.quickdial_title));
		imageSwitcher = ((ImageSwitcher) findViewById(R.id.icon_switcher));
		leftIconView = ImageView.class.cast(findViewById(R.id.small_left));
		rightIconView = ImageView.class.cast(findViewById(R.id.small_right));
		adContainer = (ViewGroup) findViewById(R.id.ad_frame);
		DebugLog.i();
	}

	@Override
	protected final void onMeasure(int widthSpec, int paramInt) {
		// Height is always EXACTLY cellHeight whatever the parent requests; width is measured as
		// given.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(
				homeView.cellHeight, View.MeasureSpec.EXACTLY);
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public final boolean isDraggable() {
		return visibleFlag;
	}

	public final void setVisible(boolean paramBoolean) {
		visibleFlag = paramBoolean;
	}
}

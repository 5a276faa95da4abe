/*
 * Header view for the pull gesture: it inflates a label, an arrow and a spinner, and callers move
 * it between states with reset, pullToRefresh, releaseToRefresh and refreshing. Each state sets
 * the matching label. The arrow is flipped by 150 ms rotations that keep their end angle, and it
 * is swapped for the spinner while refreshing. The label setters only store text, which appears at
 * the next state call.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.garralia.R;

public class PullToRefreshLoadingLayout extends FrameLayout {
	
	private final ImageView arrowView;
	private final ProgressBar progressView;
	private final TextView labelView;
	private String refreshingLabel;
	private String releaseLabel;
	private String mPullLabel;
	private final Animation rotateUpAnimation;
	private final Animation rotateDownAnimation;
	
	/**
	 * Mode 2 selects the down-arrow image; any other mode uses the up arrow.
	 */
	public PullToRefreshLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_load_header, this);
		labelView = (TextView) header.findViewById(R.id.pull_list_text);
        arrowView = (ImageView) header.findViewById(R.id.pull_list_arrow);
        progressView = (ProgressBar) header.findViewById(R.id.pull_list_progress);
        
        final LinearInterpolator interpolator = new LinearInterpolator();
		// Turns the arrow from 0 to -180 degrees about its centre, and fill-after keeps it
		// pointing the other way once done.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(interpolator);
		rotateUpAnimation.setDuration(150);
		rotateUpAnimation.setFillAfter(true);
		
		// Reverse turn from -180 back to 0, which pullToRefresh uses to undo rotateUpAnimation.
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(interpolator);
		rotateDownAnimation.setDuration(150);
		rotateDownAnimation.setFillAfter(true);
		
		this.releaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		
		switch (mode) {
			case 2:
				arrowView.setImageResource(R.drawable.pulltorefresh_down_arrow);
				break;
			default:
				arrowView.setImageResource(R.drawable.pulltorefresh_up_arrow);
				break;
		}
	}
	
	/**
	 * Returns to the idle look: pull label, arrow shown, spinner taken out of the layout.
	 */
	public final void reset() {
		labelView.setText(mPullLabel);
		arrowView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}
	
	public final void releaseToRefresh() {
		labelView.setText(releaseLabel);
		// Clearing first stops any half-run rotation so the new one starts from its own angle.
		arrowView.clearAnimation();
		arrowView.startAnimation(rotateUpAnimation);
	}
	
	public final void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}
	
	public final void refreshing() {
		labelView.setText(refreshingLabel);
		arrowView.clearAnimation();
		// INVISIBLE rather than GONE keeps the arrow's space, so the label does not shift.
		arrowView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
	}
	
	public final void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}
	
	public final void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}
	
	public final void pullToRefresh() {
		labelView.setText(mPullLabel);
		arrowView.clearAnimation();
		arrowView.startAnimation(rotateDownAnimation);
	}
	
	public final void setTextColor(int color) {
		labelView.setTextColor(color);
	}
}

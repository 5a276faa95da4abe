/*
 * A ViewGroup that lays its children out in a row, each exactly its own size, and moves between
 * them by scrolling. Touch moves drag the scroll position directly. On release, the target page is
 * chosen from fling velocity or from the nearest page, and snapToScreen sends it through the
 * handler. The handler calls updateScrollPosition, which clamps the page, starts the Scroller,
 * updates currentScreen and screenItem, and notifies the listener. computeScroll then steps the
 * Scroller on each frame. Taps that do not move past the touch slop become clicks.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each, that the finger slides between; a slide snaps to the
 * nearest page, or to the next one on a fling. Moves go through SlidableScreenHandler (message 256,
 * the page in arg1), and the PageSelectListener hears which page became current. The current page,
 * when it is a SlidableScreenItem, is kept in screenItem.
 */
public class SlidableScreen extends ViewGroup {

	/** Index of the page shown. */
	int currentScreen = 0;
	/** The page shown, when it is an item. */
	SlidableScreenItem screenItem;

	/**
	 * Every page change goes through this handler's message queue, never straight from the touch
	 * code.
	 */
	private final SlidableScreenHandler handler = new SlidableScreenHandler(this);
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private PageSelectListener pageSelectListener;
	private VelocityTracker velocityTracker;
	private float lastX;
	private float downX;
	private boolean dragging;

	public SlidableScreen(Context context) {
		this(context, null);
	}

	public SlidableScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		setOnClickListener(new SlidableScreenClickListener(this));
	}

	public void setPageSelectListener(PageSelectListener listener) {
		pageSelectListener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Slides to the page; only the latest of several quick requests runs.
	 */
	public void snapToScreen(int position) {
		// Position travels in arg1; arg2 is 0.
		Message message = handler.obtainMessage(256, position, 0);
		handler.sendMessage(message);
	}

	/**
	 * Scrolls from the page at current to the page at position (kept within the pages) and tells
	 * the listener when the page changed.
	 */
	final void updateScrollPosition(int position, int current) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Clamped to the pages. With 3 pages, 5 becomes 2 and -1 becomes 0.
		position = Math.max(0, Math.min(position, count - 1));
		// Distance from the current scroll to the page's left edge. With width 480, page 2 and
		// scrollX 300, dx is 960 − 300 = 660.
		int dx = position * getWidth() - getScrollX();
		// Duration equals the distance in milliseconds, capped at 400. A 660 px slide takes 400
		// ms; a 100 px slide takes 100 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
		// currentScreen and screenItem change right away, before the animation ends.
		currentScreen = position;
		View page = getChildAt(position);
		screenItem = page instanceof SlidableScreenItem ? (SlidableScreenItem) page : null;
		invalidate();
		// The listener is told only when the page differs from the one passed as current.
		if (position != current && pageSelectListener != null) {
			pageSelectListener.onPageSelected(position);
		}
	}

	@Override
	public void computeScroll() {
		// Runs on every draw while the Scroller is active; postInvalidate asks for the next frame
		// until it finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i·width to (i+1)·width, so scrollX of page·width shows exactly that
			// page.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change, such as a rotation, the scroll is re-aligned to the current page,
		// but only when no slide is running.
		if (changed && scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands during a running slide is taken at once, so the finger can catch
			// the page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Children get the events until the finger has moved more than the touch slop
			// sideways.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls toward later pages.
			int delta = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Kept between the first page (0) and the last page's left edge.
			scrollTo(Math.max(0, Math.min(getScrollX() + delta, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int target;
			// A positive velocity means the finger moved right, so the previous page is the
			// target; a fling is ignored at either end.
			if (velocity > minFlingVelocity && currentScreen > 0) {
				target = currentScreen - 1;
			} else if (velocity < -minFlingVelocity && currentScreen < getChildCount() - 1) {
				target = currentScreen + 1;
			} else {
				// The width is at least 1, so the division cannot fail before the view is laid
				// out.
				int width = Math.max(1, getWidth());
				// Rounds to the nearest page. With width 480 and scrollX 700, (700 + 240) / 480
				// gives page 1.
				target = (getScrollX() + width / 2) / width;
			}
			// Recycled and cleared, so the next gesture obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			// A tap that did not move is a click.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) <= touchSlop) {
				performClick();
			}
			// Snaps even after a click, so the scroll always settles on a page edge.
			snapToScreen(target);
			break;
		default:
			break;
		}
		return true;
	}
}

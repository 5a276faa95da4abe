/*
 * The state runs through three flags. startDrag sets dragging, onDragMove sets moved once the
 * finger leaves the touch slop, and dispatchDraw draws the snapshot only while both are set and a
 * bitmap is held. The documented order is prepareDrag, then startDrag with dragSrcPosition already
 * set. Touches then go through dispatchTouchEvent to onDragMove and, on release, onDrop. Every
 * path out of a drag, whether release, cancel or detach, ends in stopDrag, which clears all drag
 * fields and tells both listeners.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mx.garralia.util.DebugLog;

/**
 * The tablet home's grid. A long press on a tile (TabletDragLongClickListener) lifts a snapshot
 * of it and shows the popup menu next to it; moving the finger drops the menu and drags the
 * snapshot, and lifting the finger over another tile moves the pressed item there. The last cell
 * (the "add" tile) is neither dragged nor a drop target. The snapshot is drawn by the grid itself,
 * on top of its children.
 */
public class DragGridViewTablet10 extends GridView {
	/** Told when a drag starts and ends (TabletDragCallback). */
	DragStateListener marker;

	/** Told which item moved where when a drag ends over another cell. */
	DragCallback dragCallback;

	PopupProvider popupProvider;

	/** The popup menu the provider made; shown by TabletDragLongClickListener. */
	PopupWindow popupWindow;

	/** Adapter position of the pressed item, -1 outside a drag. */
	int dragSrcPosition = -1;

	/** Adapter position under the finger, -1 when it is over no cell. */
	int dropPosition = -1;

	/**
	 * True between startDrag and stopDrag. While it is set, dispatchTouchEvent takes the gesture
	 * away from the list.
	 */
	private boolean dragging = false;

	/** Set once the finger has left the touch slop; only then is the snapshot drawn. */
	private boolean moved = false;

	private Bitmap dragBitmap;

	/** Top left of the pressed tile, in grid coordinates. */
	private int itemLeft;
	private int itemTop;

	/** Where the finger went down, and where it is now, in grid coordinates. */
	private int downX;
	private int downY;
	private int lastX;
	private int lastY;

	private final int touchSlop;
	private final Paint dragPaint = new Paint();

	public DragGridViewTablet10(Context context) {
		this(context, null);
	}

	public DragGridViewTablet10(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 200 out of 255, so the snapshot is drawn slightly see-through.
		dragPaint.setAlpha(200);
		setOnItemLongClickListener(new TabletDragLongClickListener(this));
	}

	/**
	 * Takes the provider's popup. It closes on a touch outside it; the popup's own entries leave it
	 * open, so the home view closes it once an entry has done its work (dismissPopup).
	 */
	public final void setPopupProvider(PopupProvider provider) {
		popupProvider = provider;
		popupWindow = provider.getPopupWindow();
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public final void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public final boolean isDragging() {
		return dragging;
	}

	/**
	 * Called on a long press before the new drag begins: a drag whose release was never seen is
	 * ended, and a popup still open from an earlier press is closed.
	 */
	final void prepareDrag() {
		if (dragging) {
			stopDrag();
		}
		dismissPopup();
	}

	/**
	 * Starts dragging the item at dragSrcPosition, whose snapshot is bitmap with its top left at
	 * (windowX, windowY) in window coordinates.
	 */
	final void startDrag(Bitmap bitmap, int windowX, int windowY) {
		int[] location = new int[2];
		getLocationInWindow(location);
		// Kept in grid coordinates, so dispatchDraw can place the snapshot without looking up the
		// window position on each frame.
		itemLeft = windowX - location[0];
		itemTop = windowY - location[1];
		dragBitmap = bitmap;
		// The drop target starts on the pressed item, so a release without movement moves nothing.
		dropPosition = dragSrcPosition;
		dragging = true;
		moved = false;
		if (dragCallback != null) {
			dragCallback.onItemSelected(dragSrcPosition);
		}
	}

	/**
	 * Ends the drag without moving anything: the snapshot goes, the pressed tile shows again and
	 * the marker hears onDragStop.
	 */
	public final void stopDrag() {
		if (!dragging) {
			return;
		}
		dragging = false;
		moved = false;
		dragBitmap = null;
		dragSrcPosition = -1;
		dropPosition = -1;
		// Every child gets full alpha back, since the dimmed tile may have scrolled or been reused
		// during the drag.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(1f);
		}
		invalidate();
		if (dragCallback != null) {
			dragCallback.onDragEnded();
		}
		if (marker != null) {
			marker.onDragStop();
		}
	}

	/**
	 * The cell under (x, y) that an item may be dropped on, or -1: past the last item (on the
	 * "add" tile, or below it) the last item's cell is taken.
	 */
	final int findDropPosition(int x, int y) {
		int position = pointToPosition(x, y);
		// With 9 cells, the items are 0 to 7 and the add tile is 8, so a finger on cell 8 gives 7.
		// With only the add tile (1 cell), last is -1 and no cell is a target.
		int last = getCount() - 2;
		if (last < 0) {
			return -1;
		}
		if (position == INVALID_POSITION) {
			// Below the last row, or in the empty part of it.
			View lastChild = getChildAt(getChildCount() - 1);
			// Counts only when the final cell is on screen and the finger is lower than that
			// cell's top.
			if (lastChild != null && getLastVisiblePosition() == getCount() - 1 && y > lastChild.getTop()) {
				return last;
			}
			return -1;
		}
		return Math.min(position, last);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getActionMasked();
		// The down point is recorded before the dragging check, because the long press that starts
		// a drag comes in a gesture whose down took the normal path. Both the snapshot offset and
		// the touch slop are measured from it.
		if (action == MotionEvent.ACTION_DOWN) {
			downX = lastX = x;
			downY = lastY = y;
		}
		if (!dragging) {
			return super.dispatchTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			onDragMove(x, y);
			return true;
		case MotionEvent.ACTION_UP:
			// The release point goes through onDragMove first, so a release just past the slop
			// still counts as a drag.
			onDragMove(x, y);
			onDrop(x, y);
			// The list clears its pressed state and pending long press.
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			super.dispatchTouchEvent(ev);
			return true;
		default:
			return true;
		}
	}

	private void onDragMove(int x, int y) {
		lastX = x;
		lastY = y;
		if (!moved) {
			// Within the slop on both axes the press still counts as a menu press, e.g. slop 16
			// with the finger 10 px right and 5 px down.
			if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
				return;
			}
			// The finger left the tile: this is a drag, not a press for the menu.
			moved = true;
			dismissPopup();
			View source = getChildAt(dragSrcPosition - getFirstVisiblePosition());
			if (source != null) {
				source.setAlpha(0.3f);
			}
		}
		dropPosition = findDropPosition(x, y);
		// Near the top or bottom edge the grid scrolls, so far tiles can be reached.
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge / 2, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 2, 100);
		}
		invalidate();
	}

	/**
	 * A press that never moved only ends the drag, leaving the popup open; a drag over another cell
	 * reports the move first.
	 */
	private void onDrop(int x, int y) {
		if (moved) {
			int from = dragSrcPosition;
			int to = findDropPosition(x, y);
			String message = "tablet drop from " + from + " to " + to;
			DebugLog.debug();
			// Dropping on the item's own cell, or outside every target cell, reports nothing.
			if (dragCallback != null && from >= 0 && to >= 0 && from != to) {
				dragCallback.onItemMoved(from, to);
			}
		}
		stopDrag();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && moved && dragBitmap != null) {
			// The snapshot keeps the offset from the finger it had at the press. Tile at (50, 40),
			// down at (80, 60), finger now at (200, 90): the snapshot is drawn at (170, 70).
			canvas.drawBitmap(dragBitmap, itemLeft + lastX - downX, itemTop + lastY - downY, dragPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		dismissPopup();
		stopDrag();
		super.onDetachedFromWindow();
	}
}

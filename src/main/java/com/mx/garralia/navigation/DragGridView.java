/*
 * Drag state lives in package-private fields that the helper runnables and listeners read and
 * write directly. dragSrcPosition follows the dragged item as moves are reported, and a non-empty
 * animationTag means a slide or reset is on its way. A drag needs these steps in order:
 * dragSrcPosition set, startDragMode, the floating copy put in dragView and dragParams, then
 * notifyDragStarted. dispatchTouchEvent only takes over once dragView exists. Hover checks and
 * auto-scroll steps are posted runnables; each move replaces them, and stopDrag cancels them all.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Grid whose items are reordered by dragging: a long press on a Draggable item floats a snapshot of
 * it in its own window (DragLongClickListener), the snapshot follows the finger, and when the finger
 * rests over another item the items in between slide one slot over and the move is reported
 * (DelayedDragMove, DropAnimationListener, DropEndRunnable). Lifting the finger drops the item on the
 * cell under it (DropRunnable), which reports the move, ends the drag and reports
 * {@link DragCallback#onDragEnded()}. Near the top or bottom edge the grid scrolls by itself
 * (AutoScrollRunnable).
 *
 * Moves are reported to the callback with adapter positions and the callback changes the data; the
 * animations only show what is going on, so the data is right even when they never run.
 */
public class DragGridView extends GridView {
    /** The floating copy is this much larger than the item. */
    private static final float DRAG_SCALE = 1.2f;

    /**
     * Milliseconds, like the other durations here. Twice SHIFT_DURATION is also the age at which
     * onDragHover gives up a slide that never began.
     */
    private static final long LIFT_DURATION = 150L;

    private static final long SHIFT_DURATION = 200L;

    private static final long DROP_DURATION = 200L;

    /** How long the finger has to rest over an item before the items make way for the dragged one. */
    private static final long HOVER_DELAY = 100L;

    /**
     * Milliseconds between auto-scroll steps, and before the first step after a move.
     */
    private static final long AUTO_SCROLL_DELAY = 50L;

    DragCallback dragCallback;

    /** True from the long press until the drag is stopped. */
    boolean dragEnabled;

    /** True while the lift, a slide or the drop animation runs. */
    boolean animating;

    /** toString() of the current slide or reset animation; "" when there is none. */
    String animationTag = "";

    /**
     * Layout of the floating copy's window; onDragMove rewrites its x and y, in window
     * coordinates, on every move.
     */
    WindowManager.LayoutParams dragParams;

    /** Position the dragged item has in the data (it changes as moves are reported during the drag). */
    int dragSrcPosition = -1;

    /** Position the items are sliding toward, or the drop target. */
    int dropPosition = -1;

    int lastDropPosition = -1;

    /** The floating copy, or null when no drag is going on. */
    ImageView dragView;

    WindowManager windowManager;

    /** The pressed item view, hidden while its copy floats. */
    private View dragItemView;

    /**
     * The queued hover check. Each move replaces it, so it only runs once the finger has stayed
     * put for HOVER_DELAY.
     */
    private DelayedDragMove pendingHover;

    /**
     * The queued auto-scroll step, or null when none is queued.
     */
    private AutoScrollRunnable pendingScroll;

    /**
     * Last finger position in grid coordinates, kept so onItemsShifted can check the hover again
     * after a move was reported.
     */
    private float lastTouchX;

    private float lastTouchY;

    /** When the current slide or reset animation was started. */
    private long slideTime;

    public DragGridView(final Context context) {
        super(context);
        init();
    }

    public DragGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor ends here, so the long-click listener that starts drags is always
     * installed. The window manager is kept to add, move and remove the floating copy's window.
     */
    private void init() {
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        setOnItemLongClickListener(new DragLongClickListener(this));
    }

    public void setDragCallback(final DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    /**
     * While a drag goes on the grid takes every touch event itself: moves carry the floating copy,
     * up drops the item and cancel ends the drag where it is.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Outside a drag, or before the copy exists, touches take the normal list path, which
        // includes the long press that starts a drag.
        if (!this.dragEnabled || this.dragView == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                new DropRunnable(this, (int) event.getX(), (int) event.getY()).run();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Returning true without calling super keeps the list from scrolling or firing clicks
        // during the drag.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The floating copy sits in its own window, so it would stay on screen after the grid is
        // gone unless it is removed here first.
        stopDrag();
        super.onDetachedFromWindow();
    }

    /**
     * Enters drag mode for the item at dragSrcPosition (set by the caller); a floating copy left from
     * an earlier drag is taken away first.
     */
    void startDragMode() {
        // Hover and scroll steps queued by an earlier drag would otherwise act on the new one.
        cancelPendingSteps();
        removeDragView();
        // Shows the item hidden by an earlier drag, since notifyDragStarted picks a new one.
        showDragItem();
        this.dragEnabled = true;
        this.animating = false;
        this.animationTag = "";
        this.lastDropPosition = this.dragSrcPosition;
        final ViewParent parent = getParent();
        if (parent != null) {
            // Pagers and scrollers above must not take the drag's moves as their own gestures.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Called once the floating copy is shown: remembers the hidden item and tells the callback which
     * item is dragged.
     */
    void notifyDragStarted() {
        // Child index is adapter position minus first visible position: position 7 with 4 first
        // visible gives child 3.
        this.dragItemView = getChildAt(this.dragSrcPosition - getFirstVisiblePosition());
        if (this.dragCallback != null) {
            this.dragCallback.onItemSelected(this.dragSrcPosition);
        }
    }

    /**
     * The pressed item grows about its centre to the floating copy's size.
     */
    Animation createLiftAnimation() {
        final Animation animation = new ScaleAnimation(1.0f, DRAG_SCALE, 1.0f, DRAG_SCALE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(LIFT_DURATION);
        return animation;
    }

    /**
     * The finger is at (x, y) in grid coordinates: the floating copy is centred on it, the grid
     * scrolls if the point is near its top or bottom edge, and the items make way once the finger
     * rests.
     */
    void onDragMove(final float x, final float y) {
        if (this.dragView == null) {
            return;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        final int[] location = new int[2];
        getLocationInWindow(location);
        // Grid at window (0, 200), finger at (100, 50), copy 120 by 120: the window goes to (40,
        // 190), so its centre is under the finger.
        this.dragParams.x = location[0] + (int) x - this.dragParams.width / 2;
        this.dragParams.y = location[1] + (int) y - this.dragParams.height / 2;
        this.windowManager.updateViewLayout(this.dragView, this.dragParams);

        // The queued scroll step is always dropped and queued again only while the finger stays
        // near an edge and the list can move that way. Leaving the edge therefore stops scrolling
        // within one step.
        removeCallbacks(this.pendingScroll);
        this.pendingScroll = null;
        final int direction = scrollDirection(y);
        if (direction != 0 && canScrollList(direction)) {
            this.pendingScroll = new AutoScrollRunnable(this, x, y);
            postDelayed(this.pendingScroll, AUTO_SCROLL_DELAY);
        }
        // Every move restarts the hover timer, so the items only make way once the finger rests.
        scheduleHover(x, y);
    }

    private void scheduleHover(final float x, final float y) {
        removeCallbacks(this.pendingHover);
        this.pendingHover = new DelayedDragMove(this, x, y);
        postDelayed(this.pendingHover, HOVER_DELAY);
    }

    /** -1 near the top edge, 1 near the bottom edge, else 0. */
    private int scrollDirection(final float y) {
        // A sixth of the height at each end. For a 600 px grid, y below 100 gives -1 and y above
        // 500 gives 1.
        final int edge = getHeight() / 6;
        if (y < edge) {
            return -1;
        }
        if (y > getHeight() - edge) {
            return 1;
        }
        return 0;
    }

    /**
     * One auto-scroll step for a finger at (x, y); the next step follows while the grid can still
     * scroll that way (a move of the finger replaces it).
     */
    void autoScroll(final float x, final float y) {
        removeCallbacks(this.pendingScroll);
        this.pendingScroll = null;
        final int direction = scrollDirection(y);
        if (direction != 0 && canScrollList(direction)) {
            // Cells move under a slide while scrolling, so a slide on its way is given up; the items
            // make way again once the finger rests.
            if (this.animationTag.length() > 0) {
                cancelSlide();
            }
            // Each step is a thirtieth of the height and at least 1 px, so a 600 px grid scrolls
            // 20 px every 50 ms.
            scrollListBy(direction * Math.max(1, getHeight() / 30));
            this.pendingScroll = new AutoScrollRunnable(this, x, y);
            postDelayed(this.pendingScroll, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * The finger rests at (x, y): if it is over another item than the dragged one, the items between
     * slide one slot toward the dragged item's slot; when that is done DropEndRunnable reports the
     * move. Back over the dragged item's own slot before that, the items slide back.
     */
    void onDragHover(final int x, final int y) {
        // Hover checks queued before the drag stopped end here.
        if (!this.dragEnabled) {
            return;
        }
        final int position = pointToCell(x, y);
        if (position == INVALID_POSITION) {
            return;
        }
        // A slide counts as stale when its tag is set, animating is still false and more than 400
        // ms (twice SHIFT_DURATION) have passed since it was started.
        if (this.animationTag.length() > 0 && !this.animating
                && SystemClock.uptimeMillis() - this.slideTime > 2 * SHIFT_DURATION) {
            // The slide never started (its cells were built anew before they were drawn), so its
            // move will not be reported: forget it.
            cancelSlide();
        }
        if (this.animationTag.length() > 0) {
            // Items are on their way; only going back to the start takes them back.
            if (position == this.dragSrcPosition && this.dropPosition != this.dragSrcPosition) {
                // The back animations run from the shifted offset to zero, moving the items from
                // their neighbours' slots into their own cells.
                final Animation reset = slideItems(this.dragSrcPosition, this.dropPosition, true);
                if (reset != null) {
                    reset.setAnimationListener(new ResetAnimationListener(this));
                    this.animationTag = reset.toString();
                    this.slideTime = SystemClock.uptimeMillis();
                } else {
                    this.animationTag = "";
                }
                // Set at once, even before the reset is drawn, so the next hover compares against
                // the start position.
                this.dropPosition = this.dragSrcPosition;
            }
            return;
        }
        final View target = getChildAt(position - getFirstVisiblePosition());
        // Items only make way for each other; a cell that cannot be dragged (the "add" cell) is
        // left to the drop, where the callback decides what it means.
        if (position != this.dragSrcPosition
                && !(target instanceof Draggable && !((Draggable) target).isDraggable())) {
            // Slides from dragSrcPosition, not from dropPosition, because each reported move has
            // already brought dragSrcPosition to the dragged item's new place.
            final Animation slide = slideItems(this.dragSrcPosition, position, false);
            if (slide != null) {
                slide.setAnimationListener(new DropAnimationListener(this));
                this.animationTag = slide.toString();
                this.slideTime = SystemClock.uptimeMillis();
                this.dropPosition = position;
            }
        }
    }

    /**
     * Starts the animations that move the items between from (excluded) and to one slot toward from,
     * or back from there when back is set; items without a visible cell or neighbour slot are left
     * alone. Returns the last animation started, or null.
     */
    private Animation slideItems(final int from, final int to, final boolean back) {
        // Drops the offsets held by an earlier slide, so each cell starts from its laid-out place.
        clearChildAnimations();
        final int first = getFirstVisiblePosition();
        // from 2, to 5: step is -1, so cells 3, 4 and 5 move to slots 2, 3 and 4. From 5 to 2:
        // step is 1, so cells 2, 3 and 4 move to slots 3, 4 and 5.
        final int step = from < to ? -1 : 1;
        final ArrayList<View> cells = new ArrayList<View>();
        final ArrayList<Animation> animations = new ArrayList<Animation>();
        for (int position = Math.min(from, to); position <= Math.max(from, to); position++) {
            final View cell = getChildAt(position - first);
            final View slot = getChildAt(position + step - first);
            // The dragged item's own slot is the one the others move into, so it gets no
            // animation.
            if (position == from || cell == null || slot == null) {
                continue;
            }
            final float dx = slot.getLeft() - cell.getLeft();
            final float dy = slot.getTop() - cell.getTop();
            final Animation animation = back ? new TranslateAnimation(dx, 0.0f, dy, 0.0f)
                    : new TranslateAnimation(0.0f, dx, 0.0f, dy);
            animation.setDuration(SHIFT_DURATION);
            // A forward slide holds its end offset until the move is reported and the cells are
            // rebuilt. A back slide ends at the cell's own place, so it holds nothing.
            animation.setFillAfter(!back);
            cells.add(cell);
            animations.add(animation);
        }
        if (animations.isEmpty()) {
            return null;
        }
        final Animation last = animations.get(animations.size() - 1);
        // The caller sets the listener on the last one; it is only called once drawing starts.
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).startAnimation(animations.get(i));
        }
        return last;
    }

    /**
     * Grid position of the item whose cell holds (x, y) in grid coordinates, hidden items included;
     * -1 if none.
     */
    int pointToCell(final int x, final int y) {
        final Rect frame = new Rect();
        // Hit rects ignore visibility, so the hidden dragged cell is still found.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).getHitRect(frame);
            if (frame.contains(x, y)) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Animation for the item at position that takes it from the floating copy (top-left at the
     * window point from, DRAG_SCALE times its size) into its cell; null when the item has no visible
     * cell.
     */
    Animation createDropAnimation(final float[] from, final int position) {
        final View child = getChildAt(position - getFirstVisiblePosition());
        if (position < 0 || child == null) {
            return null;
        }
        final int[] location = new int[2];
        getLocationInWindow(location);
        final AnimationSet animation = new AnimationSet(true);
        // Without a pivot the scale runs about the cell's top left, which matches from being the
        // copy's top left.
        animation.addAnimation(new ScaleAnimation(DRAG_SCALE, 1.0f, DRAG_SCALE, 1.0f));
        // Copy top left at window (140, 300), grid at (0, 200), cell at (100, 80): the item starts
        // offset by (40, 20) and ends at (0, 0).
        animation.addAnimation(new TranslateAnimation(from[0] - location[0] - child.getLeft(), 0.0f,
                from[1] - location[1] - child.getTop(), 0.0f));
        animation.setDuration(DROP_DURATION);
        return animation;
    }

    /**
     * After a slide's move has been reported: the items are laid out anew, so the slide animations
     * go; if the finger has meanwhile come to rest elsewhere, that is looked at again.
     */
    void onItemsShifted() {
        clearChildAnimations();
        if (this.dragEnabled) {
            // Without this, a finger that came to rest over a new cell during the slide would wait
            // for its next move.
            scheduleHover(this.lastTouchX, this.lastTouchY);
        }
    }

    /**
     * After the items slid back: they are in their cells again.
     */
    void onItemsReset() {
        clearChildAnimations();
        this.animating = false;
    }

    private void cancelSlide() {
        clearChildAnimations();
        this.animationTag = "";
        this.animating = false;
        // Resetting dropPosition to dragSrcPosition means a later hover sees no slide under way.
        this.dropPosition = this.dragSrcPosition;
    }

    private void clearChildAnimations() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    private void cancelPendingSteps() {
        removeCallbacks(this.pendingHover);
        removeCallbacks(this.pendingScroll);
        this.pendingHover = null;
        this.pendingScroll = null;
    }

    private void showDragItem() {
        if (this.dragItemView != null) {
            this.dragItemView.setVisibility(View.VISIBLE);
            this.dragItemView = null;
        }
    }

    private void removeDragView() {
        if (this.dragView != null) {
            try {
                this.windowManager.removeView(this.dragView);
            } catch (final IllegalArgumentException e) {
                // Already gone with its window.
            }
            this.dragView = null;
        }
    }

    /**
     * Ends the drag: the floating copy goes, pending steps and slides are dropped (a slide whose
     * move was not reported yet never reports it), the hidden item shows again and the callback
     * hears onDragEnded. Does nothing when no drag is going on.
     */
    public void stopDrag() {
        // The copy and queued steps are cleared even when no drag is flagged, so a copy left from
        // a drag that never got going is still removed.
        cancelPendingSteps();
        removeDragView();
        if (!this.dragEnabled) {
            return;
        }
        this.dragEnabled = false;
        this.animating = false;
        this.animationTag = "";
        clearChildAnimations();
        showDragItem();
        if (this.dragCallback != null) {
            this.dragCallback.onDragEnded();
        }
        // Rebuilding the cells puts them back in their laid-out places after the reported moves.
        final ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}

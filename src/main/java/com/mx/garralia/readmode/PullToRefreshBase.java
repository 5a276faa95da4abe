/*
 * Vertical LinearLayout that places a subclass-created content view between an optional header and
 * footer loading layout, hides them with negative padding, and turns a vertical drag at the
 * content's edge into pull-to-refresh. onInterceptTouchEvent decides when a drag starts and in
 * which direction; onTouchEvent then feeds each move to pullEvent, which scrolls the whole layout
 * by half the finger travel and arms a refresh once the offset passes the loading layout's height.
 * Releasing while armed calls startRefreshing and the listener's onRefresh; otherwise, and on
 * reset, smoothScrollTo posts a PullScroller aimed at offset zero.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mx.garralia.kochava.R;

/** 下拉刷新的主体 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    //touch状态机
    private boolean isBeingDragged = false;
    /**
     * One of the STATE_ constants; only pullEvent, startRefreshing, setRefreshing and reset change
     * it, and isRefreshing treats both REFRESHING and MANUAL_REFRESHING as busy.
     */
    private int state = STATE_RESET;
    /**
     * Compared by equality with the MODE_ constants, not as bit flags, although MODE_BOTH equals
     * the other two OR-ed together; init may replace the constructor value from a styled
     * attribute.
     */
    private int mode = MODE_BOTH;
    /**
     * Only read in the two touch handlers: while a refresh runs and this is true, every touch is
     * consumed; disablePullDown clears it so the content keeps receiving touches during a refresh.
     */
    private boolean pullDownEnabled = true;
    /**
     * When false, both touch handlers return false at once, so the layout neither intercepts nor
     * pulls and the content gets every event.
     */
    private boolean scrollingEnabled = true;
    /**
     * Created on the constructing thread, so scroll runnables posted through it run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();
    private PullScroller scrollRunnable;
    /**
     * Recorded on a ready ACTION_DOWN and compared with later X positions to leave mostly
     * horizontal drags to the content.
     */
    private float touchDownX;
    /**
     * Origin of the pull: pullEvent measures from here, so the slop distance travelled before the
     * drag was recognised is part of the offset.
     */
    private float touchDownY;
    /**
     * Stays at the down position until a drag starts, so the slop test measures total travel since
     * ACTION_DOWN; afterwards onTouchEvent updates it on each move.
     */
    private float lastMotionY;
    private int touchSlop;
    private PullToRefreshListener refreshListener;
    private IconLoadCallback loadingListener;
    private PullToRefreshLoadingLayout headerLayout;
    private PullToRefreshLoadingLayout footerLayout;
    /**
     * Serves both as the negative padding that hides a loading layout and as the pull distance
     * that arms a refresh; in MODE_BOTH the footer's height overwrites the header's.
     */
    private int loadingLayoutHeight;
    public T contentView;
    /** 下拉刷新 */
    private static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    /** 上拉刷新 */
    private static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    /** 同时启用上下拉刷新 */
    private static final int MODE_BOTH = 0x3;
    private static final int STATE_RESET = 0;
    /** 松开刷新 */
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    /** 正在刷新 */
    private static final int STATE_REFRESHING = 2;
    /** 手动触发的刷新 */
    private static final int STATE_MANUAL_REFRESHING = 3;
    /** 当前拉动方向 **/
    private int currentPullDirection;

    /**
     * init calls the abstract createContentView, so fields a subclass assigns in its own
     * constructor are not yet set when that method runs.
     */
    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context);
    }

    protected abstract T createContentView(Context context);

    /**
     * Must return true for a downward drag to start a pull-down; checked again on each candidate
     * move in onInterceptTouchEvent.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Same contract for an upward drag, which reveals the footer.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * In MODE_BOTH either edge suffices here, and the direction-specific check follows in
     * onInterceptTouchEvent; any other mode value yields false, so no pull can start.
     */
    private boolean isReadyToPull() {
        boolean isReady = false;
        switch (mode) {
        case MODE_PULL_DOWN_TO_REFRESH:
            isReady = isReadyForPullStart();
            break;
            
        case MODE_PULL_UP_TO_REFRESH:
            isReady = isReadyForPullEnd();
            break;
            
        case MODE_BOTH:
            isReady = isReadyForPullEnd() || isReadyForPullStart();
            break;
        }
        return isReady;
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        // With a null AttributeSet the values come only from the current theme; the raw indices
        // select entries of the PullToRefresh styleable.
        TypedArray attrsArray = context.obtainStyledAttributes(null, R.styleable.PullToRefresh);
        // Read before the header and footer are created, so a value here decides which of them
        // exist.
        if (attrsArray.hasValue(22)) {
            this.mode = attrsArray.getInteger(22, MODE_PULL_DOWN_TO_REFRESH);
        }
        contentView = createContentView(context);
        addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
        
        // 创建刷新状态动画图层
        String pullLabel = getResources().getString(R.string.pull_to_refresh_pull_label);
        String refreshingLabel = getResources().getString(R.string.pull_to_refresh_refreshing_label);
        String releaseLabel = getResources().getString(R.string.pull_to_refresh_release_label);
        
        if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) {
            headerLayout = new PullToRefreshLoadingLayout(context,
                    MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel);
            addView(headerLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measured now, before any layout pass, so its height is known in time to set the
            // hiding padding below.
            measureLoadingLayout(headerLayout);
            loadingLayoutHeight = headerLayout.getMeasuredHeight();         
        }
        if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) {
            footerLayout = new PullToRefreshLoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseLabel,
                    pullLabel, refreshingLabel);
            addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            measureLoadingLayout(footerLayout);
            loadingLayoutHeight = footerLayout.getMeasuredHeight();
        }
        
        if (attrsArray.hasValue(21)) {
            int headerTextColor = attrsArray.getColor(
                    21,
                    Color.BLACK);
            if (headerLayout != null) {
                headerLayout.setTextColor(headerTextColor);
            }
            if (footerLayout != null) {
                footerLayout.setTextColor(headerTextColor);
            }
        }
        
        if (attrsArray.hasValue(20)) {
            int ptrBackground = attrsArray.getResourceId(
                    20,
                    -1);
            this.setBackgroundResource(ptrBackground);
        }
        
        if (attrsArray.hasValue(19)) {
            int scrollViewBackground = attrsArray.getResourceId(
                    19,
                    -1);
            contentView.setBackgroundResource(scrollViewBackground);
        }
        
        // Must follow the last attribute read; the array is not usable after recycle.
        attrsArray.recycle();
        // Negative padding pushes the loading layouts just past the visible edges: with a 60px
        // header, top padding -60 hides it and a scroll offset of -60 shows it fully.
        switch (mode) {
        case MODE_PULL_UP_TO_REFRESH:   
            setPadding(0, 0, 0, -loadingLayoutHeight);
            break;
        case MODE_BOTH:
            setPadding(0, -loadingLayoutHeight, 0, -loadingLayoutHeight);
            break;
        default:
            setPadding(0, -loadingLayoutHeight, 0, 0);
            break;
        }
        // In a single-direction mode the pull direction is fixed and the mode constants double as
        // direction values; in MODE_BOTH it stays 0 until a drag picks one.
        if (mode != MODE_BOTH) {
            currentPullDirection = mode;
        }
        reset();
    }
    
    public final T getRefreshableView() {
        return contentView;
    }
    public final boolean isScrollingEnabled() {
        return scrollingEnabled;
    }
    public final boolean isPullDownEnabled() {
        return pullDownEnabled;
    }
    public final boolean isRefreshing() {
        return state == STATE_REFRESHING || state == STATE_MANUAL_REFRESHING;
    }
    public final boolean isScrollAnimating() {
        return scrollRunnable != null && !scrollRunnable.isFinished();
    }
    public final void disablePullDown() {
        this.pullDownEnabled = false;
    }
    public final void resetIfNeeded() {
        if (state != STATE_RESET) {
            reset();
        }
    }
    public final void setOnRefreshListener(PullToRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    public final void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
    public final void setPullLabel(String pullLabel) {
        if (headerLayout != null) {
            headerLayout.setPullLabel(pullLabel);
        }
        if (footerLayout != null) {
            footerLayout.setPullLabel(pullLabel);
        }
    }
    public final void setReleaseLabel(String releaseLabel) {
        if (headerLayout != null) {
            headerLayout.setReleaseLabel(releaseLabel);
        }
        if (footerLayout != null) {
            footerLayout.setReleaseLabel(releaseLabel);
        }
    }
    public final void setRefreshingLabel(String refreshingLabel) {
        if (headerLayout != null) {
            headerLayout.setRefreshingLabel(refreshingLabel);
        }
        if (footerLayout != null) {
            footerLayout.setRefreshingLabel(refreshingLabel);
        }
    }
    /**
     * startRefreshing sets STATE_REFRESHING and scrolls the layout open, then the state is
     * overwritten to mark the refresh as manual; onRefresh is not called on this path.
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            startRefreshing();
            state = STATE_MANUAL_REFRESHING;
        }
    }
    
    public final void setLoadingLayoutBackground(int loadingBackgroundResourceId) {
        if (headerLayout != null) {
            headerLayout.setBackgroundResource(loadingBackgroundResourceId);
        }
        if (footerLayout != null) {
            footerLayout.setBackgroundResource(loadingBackgroundResourceId);
        }
    }
    
    public final void setLoadingLayoutTextColor(int loadingTextColorResourceId) {
        if (headerLayout != null) {
            headerLayout.setTextColor(getResources().getColor(loadingTextColorResourceId));
        }
        if (footerLayout != null) {
            footerLayout.setTextColor(getResources().getColor(loadingTextColorResourceId));
        }
    }

    /**
     * Only moves the layout once onInterceptTouchEvent has set isBeingDragged; otherwise it just
     * claims ready downs.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        if (!scrollingEnabled) {
            return false;
        }
        if (isRefreshing() && pullDownEnabled) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            // Returning true for a ready down keeps the rest of the gesture here when no child
            // took it.
            case MotionEvent.ACTION_DOWN: {
                if (isReadyToPull()) {
                    lastMotionY = event.getY();
                    touchDownY = event.getY();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A refresh starts only if the pull passed the threshold and a listener
                    // exists; otherwise the layout scrolls back, e.g. releasing after a 40px
                    // reveal with a 60px header just snaps to 0.
                    if (state == STATE_RELEASE_TO_REFRESH && refreshListener != null) {
                        startRefreshing();
                        if (this.loadingListener != null) {
                            if (currentPullDirection == MODE_PULL_UP_TO_REFRESH) {
                                IconLoadCallback callback = this.loadingListener;
                            } else if (currentPullDirection == MODE_PULL_DOWN_TO_REFRESH) {
                                IconLoadCallback callback = this.loadingListener;
                            }
                        }
                        refreshListener.onRefresh();
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returning true takes the rest of the gesture from the content view, which then receives
     * ACTION_CANCEL.
     */
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollingEnabled) {
            return false;
        }
        
        if (isRefreshing() && pullDownEnabled) {
            return true;
        }
        
        final int action = event.getAction();
        // Gesture over: clear the drag so the next down starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        
        // Once a pull is recognised, every following event is intercepted without rechecking.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (isReadyToPull()) {
                    lastMotionY = touchDownY = event.getY();
                    touchDownX = event.getX();
                    isBeingDragged = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isReadyToPull()) {
                    final float y = event.getY(), dY = y - lastMotionY;
                    final float currentX = event.getX();
                    final float xDiff = Math.abs(currentX - touchDownX);
                    final float yDiff = Math.abs(dY);
                    // The move must exceed the touch slop and be more vertical than horizontal;
                    // e.g. with slop 16, a 20px vertical and 30px horizontal move is left to the
                    // content.
                    if (yDiff > touchSlop && yDiff > xDiff) {
                        // dY is measured from the down point because lastMotionY has not moved
                        // yet; positive means the finger went down, which pulls the header, and
                        // this branch is tried first.
                        if ((mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH)
                                && dY >= 0.0001f && isReadyForPullStart()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            if (mode == MODE_BOTH) {
                                currentPullDirection = MODE_PULL_DOWN_TO_REFRESH;
                            }
                        } else if ((mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH)
                                && dY <= 0.0001f && isReadyForPullEnd()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            if (mode == MODE_BOTH) {
                                currentPullDirection = MODE_PULL_UP_TO_REFRESH;
                            }
                        }
                    }
                }
                break;
            }
        }
        return isBeingDragged;
    }
    
    /**
     * Only the content view's flag changes; this layout's own long-clickable state is left as it
     * was.
     */
    public void setLongClickable(boolean clickable) {
        contentView.setLongClickable(clickable);
    }
    
    /**
     * Protected so subclasses can extend it; it clears the drag, calls reset on each existing
     * loading layout and aims the scroll back at 0.
     */
    protected void reset() {
        state = STATE_RESET;
        isBeingDragged = false;
        if (headerLayout != null) {
            headerLayout.reset();
        }
        if (footerLayout != null) {
            footerLayout.reset();
        }
        smoothScrollTo(0);
    }
    /**
     * Only the layout matching currentPullDirection gets refreshing(); the target is
     * -loadingLayoutHeight for pull-down, keeping the header fully shown, and +loadingLayoutHeight
     * for any other direction value.
     */
    private void startRefreshing() {
        state = STATE_REFRESHING;
        if (headerLayout != null && currentPullDirection == MODE_PULL_DOWN_TO_REFRESH) {
            headerLayout.refreshing();
        }
        if (footerLayout != null && currentPullDirection == MODE_PULL_UP_TO_REFRESH) {
            footerLayout.refreshing();
        }
        smoothScrollTo(currentPullDirection == MODE_PULL_DOWN_TO_REFRESH ? -loadingLayoutHeight : loadingLayoutHeight);
    }
    protected final void scrollToY(int y) {
        scrollTo(0, y);
    }
    private void pullEvent() {
        // Half the finger travel since touchDownY, clamped to one side: pulling down 130px gives
        // round(-130 / 2) = -65, and moving back above the start gives 0.
        int scrollYValue = Math.round(Math.min(touchDownY - lastMotionY, 0) / 2.f); 
        switch (currentPullDirection) {
        case MODE_PULL_UP_TO_REFRESH:
            // Pull-up mirrors it: dragging up 80px gives +40.
            scrollYValue = Math.round(Math.max(touchDownY - lastMotionY, 0) / 2.f); 
            break;
        }
        scrollTo(0, scrollYValue);
        if (scrollYValue != 0) {
            // With a 60px layout, an offset of -65 arms the refresh, and returning to a magnitude
            // of 60 or less disarms it; the direction is already set here because only the
            // intercept path starts a drag.
            if (state == STATE_RESET && loadingLayoutHeight < Math.abs(scrollYValue)) {
                state = STATE_RELEASE_TO_REFRESH;
                switch (currentPullDirection) {
                case MODE_PULL_DOWN_TO_REFRESH:
                    headerLayout.releaseToRefresh();
                    break;
                case MODE_PULL_UP_TO_REFRESH:
                    footerLayout.releaseToRefresh();
                    break;
                }
            } else if (state == STATE_RELEASE_TO_REFRESH && loadingLayoutHeight >= Math.abs(scrollYValue)) {
                state = STATE_RESET;
                switch (currentPullDirection) {
                case MODE_PULL_DOWN_TO_REFRESH:
                    headerLayout.pullToRefresh();
                    break;
                case MODE_PULL_UP_TO_REFRESH:
                    footerLayout.pullToRefresh();
                    break;
                }
            }
        }
    }
    /**
     * Stops any running scroller first so two never drive the offset at once; when already at the
     * target no new scroller is posted.
     */
    private void smoothScrollTo(int scrollValue) {
        if (scrollRunnable != null) {
            scrollRunnable.stop();
        }
        final int oldScrollValue = getScrollY();
        if (oldScrollValue != scrollValue) {
            scrollRunnable = new PullScroller(this, handler, oldScrollValue, scrollValue);
            handler.post(scrollRunnable);
        }
    }
    /**
     * Measures a view before layout so init can read its height: a parent spec of 0 leaves the
     * width unconstrained, and with the WRAP_CONTENT params set by addView the height spec is
     * UNSPECIFIED, yielding the natural height.
     */
    private static void measureLoadingLayout(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int heightSpec;
        if (lpHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }
}

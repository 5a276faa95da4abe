/*
 * Abstract popup menu laid over a BrowserFrameLayout. The constructor builds a full-screen
 * MenuConatiner and asks the subclass for the content view. showAt attaches the container to the
 * frame, puts the content inside it at an offset and sets the frame's touchBlocked flag. dismiss
 * restores that flag and detaches both, after an exit animation when a subclass supplies one.
 * visible and fullyShown are both true while the menu is shown, and visible stays true with
 * fullyShown false while an animation runs; menuItems holds no two items that are equal under
 * CommandItem equals.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.NetworkUtils;

import java.util.ArrayList;

abstract public class MxMenuImpl implements MxMenu
{
    public ArrayList<CommandItem> menuItems = new ArrayList<CommandItem>();
    boolean visible;
    boolean fullyShown;
    private Animation enterAnimation;
    private Animation exitAnimation;
    public Context context;
    MenuConatiner menuContainer;

    protected BrowserFrameLayout parentFrame;
    protected FrameLayout.LayoutParams fullScreenParams;
    protected FrameLayout.LayoutParams contentParams;
    protected ViewGroup contentView;

    public MxMenuImpl(BrowserFrameLayout parentFrame, int minWidth)
    {
        this.parentFrame = parentFrame;

        // The delegate covers the frame's drawing rect as measured now; later size changes of the
        // frame are not reflected.
        fixTouchDelegate(parentFrame);

        context = parentFrame.getContext();

        menuContainer = new MenuConatiner(this, context);
        fullScreenParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentParams = new FrameLayout.LayoutParams(minWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Runs inside the base constructor, before subclass field initializers, so
        // createContentView cannot rely on fields that the subclass initializes.
        contentView = createContentView();
    }

    abstract protected ViewGroup createContentView();
    
    private void fixTouchDelegate(BrowserFrameLayout parentFrame)
    {
        Rect rect = new Rect();
        parentFrame.getDrawingRect(rect);
        parentFrame.setTouchDelegate(new MxMenuTouchDelegate(this, rect, parentFrame));
    }

    @Override
    public void prepare()
    {
        showAt(0, 0);
    }

    /**
     * The frame's touchBlocked value from before the menu opened, put back by dismiss rather than
     * a plain false.
     */
    private boolean savedTouchBlocked = false;

    /**
     * Returning null, the default, makes showAt display the menu at once; a non-null result is
     * created once and cached.
     */
    protected Animation createEnterAnimation()
    {
        return null;
    }

    protected Animation createExitAnimation()
    {
        return null;
    }

    public final void showAt(int x, int y)
    {
        // A call while the menu is already visible does nothing, so a shown menu can't be moved
        // without dismissing it first.
        if (!visible)
        {
            savedTouchBlocked = parentFrame.touchBlocked;
            parentFrame.touchBlocked = true;

            if (enterAnimation == null)
            {
                enterAnimation = createEnterAnimation();
            }
            // The container is added before the content so the content lays out inside it;
            // setOffset must precede the next layout pass, where MenuConatiner moves the content
            // to (x, y).
            parentFrame.addView(menuContainer, fullScreenParams);
            menuContainer.addView(contentView, contentParams);
            menuContainer.setOffset(x, y);
            if (enterAnimation != null)
            {
                visible = true;
                fullyShown = false;
                contentView.clearAnimation();
                contentView.startAnimation(enterAnimation);
                enterAnimation.setAnimationListener(new MxMenuAnimationListener(this));
            }
            else
            {
                visible = true;
                fullyShown = true;
            }

        }
    }

    @Override
    public final void dismiss()
    {
        // Restored unconditionally, even when nothing is shown or an enter animation is still
        // running; in that last case the menu stays attached.
        parentFrame.touchBlocked = savedTouchBlocked;
        if (visible && fullyShown)
        {
            if (exitAnimation == null)
            {
                exitAnimation = createExitAnimation();
            }
            if (exitAnimation != null)
            {
                fullyShown = false;
                contentView.clearAnimation();
                contentView.startAnimation(exitAnimation);
                exitAnimation.setAnimationListener(new MxMenuCloseListener(this));
            }
            else
            {
                // Without an exit animation the menu is removed right away; fullyShown goes back
                // to true, its resting value outside animations.
                visible = false;
                fullyShown = true;
                parentFrame.removeView(menuContainer);
                menuContainer.removeView(contentView);
            }
        }
    }

    /**
     * An open or close animation has ended: the menu is now fully shown, or gone once its
     * container has left the frame.
     */
    final void draggingHandle()
    {
        visible = menuContainer.getParent() != null;
        fullyShown = true;
    }

    final void restorePreviousLayout()
    {
        contentView.clearAnimation();
    }

    @Override
    public final boolean isShowing()
    {
        return visible;
    }

    /**
     * The hit rect is in the container's coordinates, so x and y must be relative to
     * MenuConatiner, which fills the frame.
     */
    public final boolean isTouchInside(int x, int y)
    {
        Rect rect = new Rect();
        contentView.getHitRect(rect);
        return rect.contains(x, y);
    }

    @Override
    public final CommandItem createItem(CharSequence title, Drawable icon,
            int commandId)
    {
        // The new item is returned even when addItem drops it because an equal item is already
        // listed; for MxMenuItemImpl that means one with the same command id.
        CommandItem mi = createItem();
        mi.resetGroup();
        mi.setTitle(title);
        mi.setIcon(icon);
        mi.setCommandId(commandId);
        addItem(mi);
        return mi;
    }

    abstract public CommandItem createItem();

    @Override
    public final void addItem(CommandItem item)
    {
        if (!menuItems.contains(item))
            menuItems.add(item);
    }

    /**
     * Static, so shared by all menus; dispatchDraw shifts it into the alpha byte of black, so 128
     * gives 0x80000000, half-transparent black, and 0 draws nothing visible. Meaningful range is 0
     * to 255.
     */
    static int scrimAlpha = 0;

    public final void setCancelItem(int iconId, CharSequence title)
    {
        // Does nothing when no item carries this id; setting the same command id again leaves it
        // unchanged.
        CommandItem item = findItemById(32804);
        if (item != null)
        {
            item.setCommandId(32804);
            item.setIconResource(iconId);
            item.setTitle(title);
        }

    }

    public final void setItemIconById(int id, int iconId)
    {
        // The cast requires the matching item in this menu to be an MxMenuItemImpl.
        MxMenuItemImpl item = (MxMenuItemImpl) findItemById(id);
        if (item != null)
            item.setIconResource(iconId);
    }

    /**
     * Linear scan returning the first item with the id, or null.
     */
    private CommandItem findItemById(int id)
    {
        for (CommandItem item : menuItems)
        {
            if (item.getCommandId() == id)
            {
                return item;
            }
        }

        return null;
    }

    public static class MenuConatiner extends FrameLayout
    {
        private int offsetX;
        private int offsetY;
        private boolean laidOut;
        final MxMenuImpl owner;

        public MenuConatiner(MxMenuImpl owner, Context context)
        {
            super(context);
            this.owner = owner;
            NetworkUtils.configureView(this);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev)
        {
            String l = "ev=" + ev;
            DebugLog.verbose();
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            super.dispatchDraw(canvas);

            // dim overlay drawn over the children
            int alpha = MxMenuImpl.scrimAlpha << 24;
            canvas.drawColor(alpha);
        }

        public final void setOffset(int x, int y)
        {
            offsetX = x;
            offsetY = y;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            // super.onLayout first places the content by its layout params. The first child is
            // then moved so its top-left corner sits at the stored offset, keeping the size it was
            // just given: an offset of (40, 100) with a 200 by 300 child gives bounds 40,100 to
            // 240,400.
            if (!laidOut && getChildCount() > 0)
            {
                View v = getChildAt(0);
                int width = v.getWidth();
                int height = v.getHeight();
                v.layout(offsetX, offsetY, offsetX + width, offsetY + height);
                laidOut = false;
            }
        }
    }
}

/*
 * Checks two kinds of menu over a PageActivity's main frame. A BrowserMenuView filled from the
 * history context-menu XML must close when a row is clicked and pass that row's command id,
 * together with the frame's menuTarget, to the click listener. An overlay MxMenuImpl must block
 * the frame's touches while it is shown and close when a touch lands outside it.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mx.garralia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Keeps each clicked command id and the context-menu info that came with it, in order, so one
     * click shows up as one entry in each list.
     */
    static final class Clicks implements MxMenuItemClickListener {
        final List<Integer> commands = new ArrayList<Integer>();
        final List<ContextMenu.ContextMenuInfo> targets = new ArrayList<ContextMenu.ContextMenuInfo>();

        @Override
        public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo) {
            commands.add(item.getCommandId());
            targets.add(menuInfo);
        }
    }

    private PageActivity activity;

    @Before
    public void setUp() {
        // as the application does when it starts
        SkinResourceManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PageActivity.class).setup().get();
    }

    @Test
    public void menuInflatedFromXmlHandsTheClickedCommandOn() {
        BrowserFrameLayout frame = activity.getMainFrame();
        // The test checks that this exact object reaches the listener; its position and id are not
        // looked at.
        frame.menuTarget = new AdapterView.AdapterContextMenuInfo(frame, 3, 3L);
        Clicks clicks = new Clicks();
        BrowserMenuView menu = new BrowserMenuView(frame, frame, clicks, 300);
        new MxMenuInflater(activity).inflate(R.xml.history_contextmenu, menu);

        menu.showWithGravity(Gravity.TOP, 0, 0);
        assertTrue(menu.isShowing());
        // The history context menu XML gives four items, and row 2 is expected to be
        // menu_history_share.
        assertEquals(4, menu.adapter.getCount());
        View item = menu.getItemView(2);

        ListView list = (ListView) menu.container.findViewById(R.id.ListPopupContent);
        // Clicking through the ListView runs the menu's item-click path, which must close the menu
        // and call the listener exactly once.
        list.performItemClick(item, 2, 2L);

        assertFalse(menu.isShowing());
        assertEquals(1, clicks.commands.size());
        assertEquals(R.id.menu_history_share, (int) clicks.commands.get(0));
        assertSame(frame.menuTarget, clicks.targets.get(0));
    }

    @Test
    public void overlayMenuClosesOnATouchOutsideIt() {
        final BrowserFrameLayout frame = activity.getMainFrame();
        // This anonymous subclass supplies a bare LinearLayout as content and builds items from
        // the mx_menuitem_always layout with its icon and title ids, so no menu XML is involved.
        MxMenuImpl menu = new MxMenuImpl(frame, 200) {
            @Override
            protected ViewGroup createContentView() {
                return new LinearLayout(frame.getContext());
            }

            @Override
            public CommandItem createItem() {
                return new MxMenuItemImpl(context, R.layout.mx_menuitem_always,
                        R.id.MxMenuItemResourceIcon, R.id.MxMenuItemResourceTitle);
            }
        };
        // createItem both returns the item and stores it in menuItems, as the assertSame below
        // checks.
        CommandItem item = menu.createItem("Reload", null, 32804);
        menu.showAt(0, 0);
        assertTrue(menu.isShowing());
        // While the overlay is shown, the frame is expected to have touchBlocked set.
        assertTrue(frame.touchBlocked);
        assertSame(item, menu.menuItems.get(0));

        long now = SystemClock.uptimeMillis();
        // For a menu shown at (0, 0), the point (150, 600) is taken to be outside it. The frame
        // must consume the touch, close the menu and clear touchBlocked.
        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 600, 0);
        assertTrue(frame.dispatchTouchEvent(outside));

        assertFalse(menu.isShowing());
        assertFalse(frame.touchBlocked);
    }
}

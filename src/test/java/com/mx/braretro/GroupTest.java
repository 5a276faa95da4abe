/*
 * Tests GroupManager through a PageActivity. Each group keeps a back and forward history of
 * MxClientView pages, and the manager tracks which group is active and puts that group's current
 * page as the first child of the activity's view. The tests cover moving within a group, dropping
 * forward history, which group becomes active after a removal, and saving and restoring through a
 * Bundle.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private PageActivity activity;
    private GroupManager<MxClientView> manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        manager = activity.getViewManager();
    }

    /**
     * This is the page actually on screen, taken as the first child of the activity's root view,
     * which is where the active client is expected to be.
     */
    private MxClientView shown() {
        return (MxClientView) ((ViewGroup) activity.getView()).getChildAt(0);
    }

    @Test
    public void pagesInAGroupGoBackAndForward() {
        MxClientView first = new MxClientView(activity);
        MxClientView second = new MxClientView(activity);
        // addGroup starts a group with first, then showClient pushes second onto the active
        // group's history and makes it the current page.
        manager.addGroup(first);
        manager.showClient(second);
        PageGroup group = manager.getActiveGroup();

        assertSame(second, shown());
        assertTrue(second.isActive());
        assertFalse(first.isActive());
        assertTrue(group.canGoBack());
        assertFalse(group.canGoForward());

        // Going back puts first on screen and makes it the active client, and second can now be
        // reached by going forward.
        group.goBack();
        assertSame(first, shown());
        assertSame(first, manager.getActiveClient());
        assertTrue(group.canGoForward());

        group.goForward();
        assertSame(second, shown());
        // The activated list is read only after the main looper is drained, so an activation
        // callback queued there is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, activity.activated.get(activity.activated.size() - 1));
    }

    @Test
    public void newPageAfterBackDropsForwardHistory() {
        MxClientView first = new MxClientView(activity);
        MxClientView second = new MxClientView(activity);
        MxClientView third = new MxClientView(activity);
        manager.addGroup(first);
        manager.showClient(second);
        // Going back to first and then showing third replaces second at position 1. Position 2 is
        // then empty, and getPage returns null for it.
        manager.getActiveGroup().goBack();
        manager.showClient(third);

        PageGroup group = manager.getActiveGroup();
        assertFalse(group.canGoForward());
        assertSame(first, group.getPage(0));
        assertSame(third, group.getPage(1));
        assertNull(group.getPage(2));
    }

    @Test
    public void removingTheActiveLastGroupActivatesThePreviousOne() {
        MxClientView a = new MxClientView(activity);
        MxClientView b = new MxClientView(activity);
        MxClientView c = new MxClientView(activity);
        manager.addGroup(a);
        // b is inserted at index 1 without being activated, and c is inserted at index 2 with
        // activation, so the group at index 2 is the active one.
        manager.insertGroup(b, false, 1);
        manager.insertGroup(c, true, 2);
        assertEquals(2, manager.getActiveGroupIndex());

        // Removing the active group when it is the last one moves activation to the group before
        // it, which is index 1 with b.
        manager.removeGroup(2);
        assertEquals(1, manager.getActiveGroupIndex());
        assertSame(b, manager.getActiveClient());
        assertSame(b, shown());

        // Removing a group in front of the active one shifts the active index down from 1 to 0,
        // while b stays the active client.
        manager.removeGroup(0);
        assertEquals(0, manager.getActiveGroupIndex());
        assertSame(b, manager.getActiveClient());
    }

    @Test
    public void groupsSurviveSaveAndRestore() throws InterruptedException {
        manager.addGroup(new MxClientView(activity));
        manager.showClient(new MxClientView(activity));
        // a group's id is the time it was made, in milliseconds
        Thread.sleep(2);
        manager.addGroup(new MxClientView(activity));
        // Group 0 is the one that holds two pages, so once it is restored as the active group it
        // must be able to go back.
        manager.activateGroup(0);
        Bundle state = new Bundle();
        manager.saveState(state);

        PageActivity restored = Robolectric.buildActivity(PageActivity.class).setup().get();
        // A fresh activity restores from the saved Bundle. A return of true means the state was
        // found and applied.
        assertTrue(restored.getViewManager().restoreState(state));

        GroupManager<MxClientView> other = restored.getViewManager();
        assertEquals(2, other.getGroupCount());
        assertEquals(0, other.getActiveGroupIndex());
        assertTrue(other.getActiveGroup().canGoBack());
        assertSame(other.getActiveClient(), ((ViewGroup) restored.getView()).getChildAt(0));
    }

    @Test
    public void restoreWithoutStateFails() {
        // A null Bundle gives false and leaves the manager with no groups at all.
        assertFalse(manager.restoreState(null));
        assertEquals(0, manager.getGroupCount());
    }
}

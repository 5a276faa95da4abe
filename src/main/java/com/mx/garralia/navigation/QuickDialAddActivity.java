/*
 * Hosts the pager of the quick dial add screen and, for an edit request, jumps straight to the
 * page typed by hand.
 */
package com.mx.garralia.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.mx.garralia.R;

/**
 * The screen that adds quick dials: three pages in a ViewPager (QuickDialPagerAdapter), the
 * recommended sites, the most visited pages of the history, and a title and address typed by hand.
 * The home grid's add cell starts it with the action "com.mx.quickdial.ADD_QUICKDIAL". The tablet
 * popup's edit item starts it with ACTION_EDIT and the extras "title", "url" and "id" (the row's
 * _id in mxquickdial); it then opens on the page typed by hand, filled in with that quick dial,
 * and saving changes it.
 */
public final class QuickDialAddActivity extends FragmentActivity {

    /**
     * Both this activity and QuickDialAddManuallyFragment compare the starting intent's action
     * against this value, and the fragment fills its fields only for this action.
     */
    static final String ACTION_EDIT = "com.mx.quickdial.EDIT_QUICKDIAL";

    /** The page typed by hand, QuickDialAddManuallyFragment in QuickDialPagerAdapter. */
    static final int PAGE_MANUAL = 2;

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_dial_add_activity);
        pager = (ViewPager) findViewById(R.id.quick_dial_pager);
        // Any other action, the add action included, leaves the pager on its first page, the
        // recommended sites.
        pager.setAdapter(new QuickDialPagerAdapter(this, getSupportFragmentManager()));
        if (ACTION_EDIT.equals(getIntent().getAction())) {
            // The adapter is set just above, so page 2 already exists when the pager switches to
            // it.
            pager.setCurrentItem(PAGE_MANUAL);
        }
    }
}

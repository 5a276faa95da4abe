/*
 * Supplies the three pages of the quick dial add screen: recommended, most visited and manual
 * entry, in that order. getItem builds a fresh fragment each time it is called, and
 * FragmentPagerAdapter asks for a page only when it holds no fragment for it yet.
 */
package com.mx.garralia.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import com.mx.garralia.util.DebugLog;

final class QuickDialPagerAdapter extends FragmentPagerAdapter {
    final QuickDialAddActivity activity;

    public QuickDialPagerAdapter(final QuickDialAddActivity activity, final FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    // Returns the fragment to display for that page
    @Override
    public final Fragment getItem(final int position) {
        // Any position outside 0 to 2 leaves this null.
        Fragment fragment = null;
        final String message = "getItem position=" + position;
        DebugLog.trace();
        if (position == 0) {
            fragment = new QuickDialRecommendFragment();

        } else if (1 == position) {
            fragment = new QuickDialMostVisitedFragment();
        } else if (2 == position) {
            fragment = new QuickDialAddManuallyFragment();
        }
        return fragment;

    }

    // Returns the number of pages
    @Override
    public final int getCount() {
        DebugLog.trace();
        // Must match the branches in getItem; a larger count without a new branch would give the
        // pager a null fragment.
        return 3;
    }

}

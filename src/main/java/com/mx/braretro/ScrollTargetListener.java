/*
 * Scroll-target filter that accepts only WebView and AbsListView instances.
 */
package com.mx.braretro;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.mx.garralia.webutil.ScrollTargetFilter;

final class ScrollTargetListener implements ScrollTargetFilter {
    ScrollTargetListener(BrowserFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final boolean acceptScrollTarget(View view) {
        // An accepted view is stored as the layout's scrollTarget. A rejected view returns false
        // and leaves the previous target in place.
        boolean result = true;
        if (view instanceof WebView) {
            layout.scrollTarget = view;
        } else if (view instanceof AbsListView) {
            layout.scrollTarget = view;
        } else {
            result = false;
        }

        return result;
    }

    final BrowserFrameLayout layout;
}

/*
 * One callback: implementations answer yes or no for each view passed to acceptScrollTarget.
 */
package com.mx.garralia.webutil;

import android.view.View;

/**
 * Decides whether a view may become the frame's scroll target.
 */
public interface ScrollTargetFilter {
    boolean acceptScrollTarget(View view);
}

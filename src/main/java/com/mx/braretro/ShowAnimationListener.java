/*
 * Finishes the toolbar show animation. It clears the animations on both panels, then applies the
 * final toolbar state through one of two layout methods chosen by API level.
 */
package com.mx.braretro;

import android.os.Build;
import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {
    ShowAnimationListener(BrowserFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        layout.topPanel.clearAnimation();
        layout.bottomPanel.clearAnimation();
        
        // Build.VERSION.SDK is the API level as a string, so above 15 means API 16 or later. This
        // listener passes 1 where HideAnimationListener passes 0.
        if (Integer.parseInt(Build.VERSION.SDK) > 15) {
            layout.setToolbarVisabilityAfterShowAnimatiom(1);
        }else {
            layout.v2setToolbarVisabilityAfterShowAnimatiom(1);
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    final BrowserFrameLayout layout;
}

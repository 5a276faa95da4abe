/*
 * Stand-in for the slide animation helper of an animation library that no registry serves:
 * the one member the QR scan screen calls, doing what its name says.
 */
package com.common.view.anim.util;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public final class AnimationFactory {

    private AnimationFactory() {
    }

    /**
     * Slides a view in from the right edge of its parent. A null interpolator keeps the default.
     */
    public static Animation slideIn(long duration, Interpolator interpolator) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(duration);
        if (interpolator != null) {
            animation.setInterpolator(interpolator);
        }
        return animation;
    }
}

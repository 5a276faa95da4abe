/*
 * Stand-in for the flip animation helper of an animation library that no registry serves:
 * the one member the quick dial carousel calls, doing what its name says.
 */
package com.anim.effect.flip.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public final class AnimationFactory {

    private AnimationFactory() {
    }

    /**
     * Turns a view in about its vertical axis, from edge-on (90 degrees) to facing the viewer.
     */
    public static Animation flipIn(long duration, Interpolator interpolator) {
        Animation animation = new Animation() {
            private final Camera camera = new Camera();
            private float centerX;
            private float centerY;

            @Override
            public void initialize(int width, int height, int parentWidth, int parentHeight) {
                super.initialize(width, height, parentWidth, parentHeight);
                centerX = width / 2f;
                centerY = height / 2f;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                Matrix matrix = t.getMatrix();
                camera.save();
                camera.rotateY(90 * (1 - interpolatedTime));
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);
            }
        };
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }
}

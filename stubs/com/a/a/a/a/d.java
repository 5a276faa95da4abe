/*
 * Stand-in for the flip animation of an animation library that no registry serves (its names
 * scrambled to com.a.a.a.a): turns a view about the vertical axis through its centre, in 3D
 * perspective, and scales it as it turns.
 */
package com.a.a.a.a;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class d extends Animation {
    /** The size a view has when it is edge-on. */
    private static final float EDGE_SCALE = 0.75F;

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final f scale;
    private Camera camera;

    /**
     * Turns from fromDegrees to toDegrees about the vertical line through (centerX, centerY);
     * SCALE_DOWN shrinks the view toward the end, SCALE_UP grows it back from the start.
     */
    public d(float fromDegrees, float toDegrees, float centerX, float centerY, f scale) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float size = 1.0F;
        if (scale == f.SCALE_DOWN) {
            size = 1.0F - (1.0F - EDGE_SCALE) * interpolatedTime;
        } else if (scale == f.SCALE_UP) {
            size = EDGE_SCALE + (1.0F - EDGE_SCALE) * interpolatedTime;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postScale(size, size);
        matrix.postTranslate(centerX, centerY);
    }
}

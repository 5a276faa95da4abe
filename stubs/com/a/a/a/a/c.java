/*
 * Stand-in for the flip direction of the flip animation in an animation library that no registry
 * serves (its names scrambled to com.a.a.a.a): the angles, about the vertical axis, that the view
 * going away and the view coming in turn through.
 */
package com.a.a.a.a;

public enum c {
    /** The view going away turns its right edge away from the viewer. */
    LEFT_RIGHT,
    RIGHT_LEFT;

    /** The view going away starts facing the viewer. */
    public static float a() {
        return 0.0F;
    }

    /** The view coming in starts edge-on, on the side opposite to where the other one went. */
    public final float b() {
        return this == LEFT_RIGHT ? -90.0F : 90.0F;
    }

    /** The view going away ends edge-on. */
    public final float c() {
        return this == LEFT_RIGHT ? 90.0F : -90.0F;
    }

    /** The view coming in ends facing the viewer. */
    public static float d() {
        return 0.0F;
    }

    /** The way back. */
    public final c e() {
        return this == LEFT_RIGHT ? RIGHT_LEFT : LEFT_RIGHT;
    }
}

/*
 * Stand-in for the scale mode of the flip animation in an animation library that no registry
 * serves (its names scrambled to com.a.a.a.a): how a flipping view changes its size while it turns.
 */
package com.a.a.a.a;

public enum f {
    /** Grows back to its full size while it turns to face the viewer. */
    SCALE_UP,
    /** Shrinks while it turns away from the viewer. */
    SCALE_DOWN
}

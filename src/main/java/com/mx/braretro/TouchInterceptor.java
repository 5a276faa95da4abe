/*
 * Single-method hook that receives a MotionEvent and answers with a boolean.
 */
package com.mx.braretro;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean onInterceptTouch(MotionEvent event);
}

/*
 * Gesture listener with an extra hook that receives the stroke string; by default the hook does
 * nothing.
 */
package com.mx.braretro;

import android.view.GestureDetector;

public class MxGestureListener extends GestureDetector.SimpleOnGestureListener{
	
	public void onGestureSequence(final String sequence){
	}
	
}

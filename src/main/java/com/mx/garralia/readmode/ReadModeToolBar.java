/*
 * A bare MxToolBar subclass that gives read mode its own toolbar type. It builds only the base
 * toolbar, and the buttons and background are set from outside.
 */
package com.mx.garralia.readmode;

import android.app.Application;
import android.content.Context;

import com.mx.braretro.MxToolBar;

/**
 * Read mode's bottom toolbar: back, zoom in, zoom out, share and night mode (ReadModeActivity
 * adds the buttons and sets its day or night background).
 */
final class ReadModeToolBar extends MxToolBar {

	ReadModeToolBar(Context context, Application application) {
		super(context);
	}
}

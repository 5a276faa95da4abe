/*
 * Applies the inherited LegacyWebSettings configuration, then turns off the on-screen zoom
 * controls through a reflective setDisplayZoomControls(false) call.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebSettings;

import com.mx.garralia.util.ReflectUtils;
import com.mx.garralia.util.ReflectionException;

public final class ModernWebSettings extends LegacyWebSettings {	
	public ModernWebSettings() {
	}
	
	@Override
	public final void applySettings(WebSettings settings) {
		super.applySettings(settings);
		// Any ReflectionException is printed and ignored, which leaves the settings applied by
		// super in place.
		try {
			ReflectUtils.invokeMethod(
					WebSettings.class,
					settings,
					"setDisplayZoomControls",
					new Class[] { boolean.class },
					new Object[] { false });
		} catch (final ReflectionException e) {
			e.printStackTrace();
		}		
	}
}

/*
 * IntentAddon subclass that only adds a private View field, initialised to null.
 */
package com.mx.garralia.addons;

import android.view.View;

public final class IntentAddonView extends IntentAddon
{
	private View view = null;
}

/*
 * Common menu contract: preparing, querying whether the menu is showing, creating and adding
 * items, and dismissing.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;

public interface MxMenu {

	void prepare();

	boolean isShowing();

	CommandItem createItem(CharSequence arg1, Drawable arg2, int arg3);

	void addItem(CommandItem arg1);

	void dismiss();
}

/*
 * Contract for handling a numeric command for a view, with a boolean result.
 */
package com.mx.braretro;

import android.view.View;

public interface CommandHandler{
	public boolean handleCommand(int command, View view);
}

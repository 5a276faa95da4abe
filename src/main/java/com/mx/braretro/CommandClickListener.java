/*
 * Click listener that forwards a click to a CommandHandler, passing a command id and the view
 * given at construction.
 */
package com.mx.braretro;

import android.view.View;

final class CommandClickListener implements android.view.View.OnClickListener 
{
	
	final int commandId; 
	final CommandHandler handler;
	final View view;
	final int fallbackId ;
	
	CommandClickListener(int commandId, CommandHandler handler, View view, int fallbackId)
	{
		this.commandId = commandId;
		this.handler = handler;
		this.view = view;
		this.fallbackId = fallbackId;
	}
	
	@Override
	public final void onClick(View widget)
	{
		
		// A commandId of 0 counts as unset, so the fallback id is sent instead; the clicked widget
		// itself is never passed on.
		if (commandId != 0)
		{
			handler.handleCommand(commandId, view);
			return;
		}
		handler.handleCommand(fallbackId, view);
	}
}

/*
 * Click handler bound to one panel position; it forwards that position and the clicked view to the
 * panel's command handler.
 */
package com.mx.braretro;

import android.view.View;

final class MxNormalPanelClickListener implements View.OnClickListener {
	final MxNormalPanel panel;
	final int position;
	
	MxNormalPanelClickListener(MxNormalPanel panel,int position){
		this.panel = panel;
		this.position = position;
	}
	
	public final void onClick(View view){
		panel.commandHandler.handleCommand(position, view);
	}

}

/*
 * MxTask with an empty execute and no handler, identified only by its id.
 */
package com.mx.braretro;

final class MxEmptyTask extends MxTask {
	final MainThreadHandler owner;
	
	MxEmptyTask(MainThreadHandler owner,int taskId){
		super(null,taskId);
		this.owner = owner;
	}
	
	protected final void execute(){
	}
}

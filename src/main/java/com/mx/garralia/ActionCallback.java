/*
 * Holds an index and text that callers set before calling execute.
 */
package com.mx.garralia;

public abstract class ActionCallback {
	public int index = 0;
	public String text = "";
    public abstract void execute();
    
}

/*
 * Plain record linking a gesture string to a command id and display data.
 */
package com.mx.garralia;

/**
 * 手势条目
 *
 */
public final class GestureEntry {

	public String gesture;
	public int commandId;
	public String title;
	public String iconPath;
	
}

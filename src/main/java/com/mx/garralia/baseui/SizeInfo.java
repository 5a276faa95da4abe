/*
 * Width and height pair with getters only; width is protected, height private.
 */
package com.mx.garralia.baseui;

public final class SizeInfo {
	protected int width; 
    private int height;
    
    public final int getWidth(){
    	 return this.width;
    }
    
    public final int getHeight(){
   	 return this.height;
   }
    
}

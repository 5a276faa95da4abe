/*
 * Shows one ClientPage at a time inside the given ViewGroup.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;

public final class ViewGroupContainer implements ClientViewSetter{  
  
    
    ViewGroup container;
    
    public ViewGroupContainer(final ViewGroup parentView){
    	
    	container = parentView;
    	
    }
    
  
    @Override
    public final void setClientView(final ClientPage page){
        
    	// Clearing first also detaches the page's view if it is already here, since addView throws
    	// for a view that still has a parent.
    	container.removeAllViews();
    	
        container.addView(page.getView());
        
        page.getView().requestFocus();
        
    }
    
    @Override
    public final View getView(){
    	
    	return container;
    }

}

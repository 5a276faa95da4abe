/*
 * Keeps one group's back/forward history of ClientPage objects, with currentIndex marking the page
 * shown and -1 meaning none. addView and the go methods move through the list and tell the
 * GroupManager which page is now current, and pages dropped from the history or cleared are
 * destroyed. saveState and restoreState write and read the list in a Bundle under keys prefixed
 * with the group id, and pages are rebuilt by class name through the manager.
 */
package com.mx.braretro;

import android.os.Bundle;

import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

public final class PageGroup {
	
	final GroupManager manager;
	
	String groupId = null;
	
	/** The last id given; a group made in the same millisecond as the last one takes the next number. */
	private static long lastId;
	
	int currentIndex = -1;
	
	ArrayList pages = new ArrayList();
	
	public PageGroup(final GroupManager pmanager){
		
		manager = pmanager;
		
		synchronized (PageGroup.class) {
			// The lastId + 1 floor also keeps ids rising if the clock steps backwards.
			lastId = Math.max(System.currentTimeMillis(), lastId + 1);
			groupId = "" + lastId;
		}
		
	}
	
	public final ArrayList copyPages(){
		
		ArrayList temp = new ArrayList();
		
		// Returns an empty list whenever currentIndex is negative, even if addPage has already
		// filled pages.
		if(currentIndex >= 0){
			for(int i=0;i<pages.size();i++){
				temp.add(pages.get(i));		
			}
		}
		return temp;
		
	}
	
	public final int getCurrentIndex(){
		return currentIndex;
	}
	
	public final boolean canGoBack(){
		
		String message = ">>>>> check can go bakc:" + currentIndex;
		DebugLog.logDebug();
		
		return currentIndex > 0;
	}
	
	public final boolean canGoForward(){
		
		return currentIndex < pages.size() -1;
	}
	
	public final String getGroupId(){
		
		if(groupId == null) throw new IllegalStateException("group id not be set yet");
		
		return groupId;
	}
	
	public final void addView(final ClientPage page,final boolean forceChanged){
		
		int existingIndex = pages.indexOf(page);
		
		String message = "entner addView" + existingIndex;
		DebugLog.logDebug();
		
		if(existingIndex < 0){
			
			// A new page goes right after the current one. Example: with pages [A,B,C] at index 0,
			// adding D sets the index to 1, removes and destroys C then B, and leaves [A,D] at
			// index 1. On an empty group the index goes from -1 to 0 and nothing is removed.
			currentIndex++;
						
			int oldLen = pages.size();
			
			// drop the forward history beyond the new position
			if(currentIndex != oldLen){
				
				// Removing from the end downwards keeps the lower indices valid while the list
				// shrinks.
				for(int i = oldLen -1;i >= currentIndex;i--){
					
					ClientPage item = (ClientPage)pages.remove(i);
					
					item.destory();
					
				}
				
				
			}
			
			page.setGroupId(groupId);
			
			pages.add(page);
			
			
		}else{
			
			// A page that is already in the history is only made current, and the list is not
			// trimmed.
			currentIndex = existingIndex;
			
		}
		
		if(forceChanged)
			manager.notifyClientChanged(page);
		
	}
	
	public final void addPage(final ClientPage page){
		
		// Appends without moving currentIndex or trimming forward history, and ignores a page that
		// is already present.
		if(pages.indexOf(page) < 0){
			
			page.setGroupId(groupId);
			
			pages.add(page);
		}
		
	}
	
	public final ClientPage getCurrentPage(){
		
		if(currentIndex >= 0 && currentIndex < pages.size()){
			
			return (ClientPage)pages.get(currentIndex);
			
		}else{
			return null;
		}
		
	}
	
	public final ClientPage getPage(int index){
		
		if(index >= 0 && index < pages.size()){
			
			return (ClientPage)pages.get(index);
			
		}else{
			return null;
		}
		
	}
	
	public final void goBack(){
		
		if(canGoBack()){
			
			pages.get(currentIndex);
			
			ClientPage next = (ClientPage)pages.get(--currentIndex);
			
			manager.notifyClientChanged(next);
			
					
		}
		
	}
	
	public final void goForward(){
		
		if(canGoForward()){
			
			ClientPage next = (ClientPage)pages.get(++currentIndex);
			
			manager.notifyClientChanged(next);
			
		}
		
	}
	
	public final void clear(){
		
		for(int i=0;i<pages.size();i++){
			
			ClientPage page = (ClientPage)pages.get(i);
			
			page.destory();
			
		}
		
		pages.clear();
		
		currentIndex = -1;
		
	}
	
	public final void saveState(Bundle bundle){
		
		int size = pages.size();
		
		// Example: group "1000" with two pages writes 1000.size, 1000.cv0, 1000.b0, 1000.cv1,
		// 1000.b1 and 1000.index.
		bundle.putInt(groupId + ".size", size);
		
		for(int i = 0;i < size;i++){
			
			ClientPage view = (ClientPage)pages.get(i);
			
			Bundle vBundle = new Bundle();
			
			view.saveState(vBundle);
			
			bundle.putString(groupId + ".cv" + i, view.getClass().getName());
			bundle.putBundle(groupId + ".b" + i, vBundle);
			
			bundle.putInt(groupId + ".index", currentIndex);
			
			
		}
		
	}
	
	public final boolean restoreState(final Bundle bundle){
		
		boolean restoreResult = true;
		
		try {
			
			// Keys use this group's current groupId, so saved data is found only when it matches
			// the id used at save time. A missing size reads as 0, and the method then returns
			// true with the pages and index left untouched.
			int size = bundle.getInt(groupId + ".size", 0);
			
			String s;
			Bundle vBundle;
			
			for(int i = 0;i < size;i++){
				
				s = bundle.getString(groupId + ".cv" + i);
				
				vBundle = bundle.getBundle(groupId + ".b" + i);
				
				currentIndex = bundle.getInt(groupId + ".index", 0);
				
				// The manager builds the page from the saved class name, and the page joins the
				// list only if its own restore succeeds.
				ClientPage page = manager.newClientInstance(s);
				
				page.setGroupId(groupId);
				
				boolean result = page.restore(vBundle);
				
				if(result){
					
					String message = "start restore data>>>>>>>>>>>" + page + "mCurrentIndex:" + currentIndex;
					DebugLog.logDebug();
					
					pages.add(page);		
										
				}else{
					// One failed page discards every page restored so far and resets the index, so
					// the group ends up empty.
					pages.clear();
					restoreResult = false;
					String message = "restore fail" + page + "mCurrentIndex:" + currentIndex;
					DebugLog.logDebug();
					currentIndex = -1;
					break;
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return restoreResult;
	}
	
}

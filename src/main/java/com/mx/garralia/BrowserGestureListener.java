/*
 * Turns gestures reported by the base MxGestureListener into browser actions on the activity.
 * Scrolls are reported as unhandled, and a long press opens the context menu of the active tab's
 * view. A finished gesture sequence is looked up in GestureManager's shared list, and the command
 * of the matching entry is run.
 */
package com.mx.garralia;

import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.util.DebugLog;

import java.util.Iterator;

final class BrowserGestureListener extends com.mx.braretro.MxGestureListener {

    final MxBrowserActivity activity;
    
    BrowserGestureListener(MxBrowserActivity activity) {
        super();
        this.activity = activity;
    }

    /* (not Java doc)
     * @see com.mx.braretro.MxGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY
    ) {
        // Returning false reports the scroll as not handled.
        return false;
    }

    
    /* (not Java doc)
     * @see com.mx.braretro.MxGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public final void onLongPress(MotionEvent e) {
        WebTab activiatedTab = activity.getViewManager().getActiveClient();  
        View view = activiatedTab.getView();
        // The context menu is shown only for a view that exists and is still attached to a parent;
        // otherwise the press does nothing.
        if(view != null && view.getParent() != null) {
            view.showContextMenu();
        }
    }
    
    /* (not Java doc)
     * @see com.mx.braretro.MxGestureListener#onGestureSequence(java.lang.String)
     */
    @Override
    public final void onGestureSequence(String sequence) {
        String message = "currnet gesture:" + sequence;
        DebugLog.debug();
            
        // Walks the list that GestureManager.reload fills. Matching ignores case and stops at the
        // first hit, so with duplicate gestures the earliest entry's command wins; handleCommand
        // gets a null second argument.
        Iterator iter = GestureManager.getGestures().iterator();
        while(iter.hasNext()) {
            GestureEntry entry = (GestureEntry)iter.next();
            if(sequence.equalsIgnoreCase(entry.gesture)) {
                activity.handleCommand(entry.commandId, null);
                break;
            }
        }
    }
}

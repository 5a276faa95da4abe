/*
 * Redraws the button to match its focus: the focused look when it has focus, the normal look
 * otherwise. A trace call is made on entry and in each branch.
 */
package com.mx.garralia.widget;

import com.mx.garralia.util.DebugLog;

final class FloatButtonStateRunnable implements Runnable {
    final FloatButton button;

     FloatButtonStateRunnable(FloatButton floatbutton) {
        button = floatbutton;
    }

    @Override
    public final void run() {
		String message = "currnet state:" + button.state;
		DebugLog.trace();
		// Focus is read when the runnable runs, not when it is posted, so a delayed post reflects
		// the latest focus.
		if(button.isFocused()){
			String focusedMessage = "currnet state1:" + button.state;
			DebugLog.trace();
			button.showFocusedState();
		}else{
			String normalMessage = "currnet state2:" + button.state;
			DebugLog.trace();
			button.showNormalState();
		}
    }
}

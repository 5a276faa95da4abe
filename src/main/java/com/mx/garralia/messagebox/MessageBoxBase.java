/*
 * FrameLayout base for message boxes: it holds an optional listener and can remove itself from its
 * parent.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.widget.FrameLayout;

public class MessageBoxBase extends FrameLayout
{
    protected MessageBoxListener listener;

    public MessageBoxBase(Context context)
    {
        super(context);
    }

    public final void detach()
    {
        // detach expects the parent FrameLayout to be stored as this view's tag; a null tag leaves
        // the box in place.
        FrameLayout parent = (FrameLayout)getTag();
        if(parent != null)
            parent.removeView(this);
    }

    public final void clearListener()
    {
        listener = null;
    }
}

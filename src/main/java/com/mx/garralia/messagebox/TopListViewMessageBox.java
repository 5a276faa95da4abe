/*
 * The box starts hidden and is set up by separate calls: setMessage, setIntent and
 * setCloseCallback fill it, and only show() makes it visible. The message and close button each
 * have a listener that receives the box. clearListener ends the box, and performAction turns the
 * stored intent into a browser launch.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;

/**
 * The server's message at the top of the home page (ShowMessageTask): a tap on the message opens
 * its page and counts as dismissed, the close button counts as closed (MessageBoxCloseCallback).
 * Either way the box hides.
 */
public final class TopListViewMessageBox extends LinearLayout {
    MessageBoxCloseCallback listener;
    private final TextView messageView;
    private Intent intent;

    public TopListViewMessageBox(Context context) {
        super(context);
        messageView = new TextView(context);
        messageView.setOnClickListener(new TopListViewCloseClickListener(this));
        // Width 0 with weight 1 lets the message take all the width the close button leaves.
        addView(messageView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button closeButton = new Button(context);
        closeButton.setText(R.string.message_box_close);
        closeButton.setOnClickListener(new TopListViewDismissListener(this));
        addView(closeButton);
        // Hidden until show(), so a box that was never filled does not appear.
        setVisibility(View.GONE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    void setCloseCallback(MessageBoxCloseCallback callback) {
        listener = callback;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /** The box ends with its listener: it hides, and a later click reports nothing. */
    void clearListener() {
        listener = null;
        setVisibility(View.GONE);
    }

    /** The message's page ("url") opens in a new tab of the browser. */
    void performAction() {
        if (intent != null) {
            // The stored intent itself is changed: its data becomes the "url" extra and its target
            // becomes MxBrowserActivity, overriding any component it named before. A second call
            // repeats the same steps on the same intent.
            intent.setData(Uri.parse(intent.getStringExtra("url")));
            intent.setClassName(getContext(), MxBrowserActivity.class.getName());
            getContext().startActivity(intent);
        }
    }
}

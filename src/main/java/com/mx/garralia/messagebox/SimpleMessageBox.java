/*
 * The views are built once in the constructor and filled per use by show(), which stores the
 * intent and attaches the box to the given parent. The message, OK and close buttons each get
 * their own listener that receives the box, and performAction starts the stored intent when there
 * is one.
 */
package com.mx.garralia.messagebox;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * A box with a title and a message over a FrameLayout (MessageBoxHelper.show). A tap on the
 * message or the OK button sends the box's intent, the close button only removes the box.
 */
public final class SimpleMessageBox extends MessageBoxBase {
    private final TextView titleView;
    private final TextView messageView;
    private Intent intent;

    public SimpleMessageBox(Context context) {
        super(context);
        // The four children stack vertically in the order they are added: title, message, OK, then
        // close.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        messageView.setOnClickListener(new SimpleMessageBoxClickListener(this));
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new SimpleMessageBoxDisableClickListener(this));
        Button closeButton = new Button(context);
        closeButton.setText(R.string.message_box_close);
        closeButton.setOnClickListener(new SimpleMessageBoxDismissListener(this));
        content.addView(titleView);
        content.addView(messageView);
        content.addView(okButton);
        content.addView(closeButton);
        addView(content);
    }

    /** Adds the box to the parent, which detach() removes it from. */
    public void show(FrameLayout parent, CharSequence title, CharSequence message, Intent intent) {
        // Each show replaces the intent, so a box shown again acts on the latest one.
        this.intent = intent;
        titleView.setText(title);
        messageView.setText(message);
        // The parent is kept in the view's tag, so the box can find the parent again later without
        // a separate field.
        setTag(parent);
        parent.addView(this);
    }

    void performAction() {
        // A box shown with a null intent starts nothing.
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }
}

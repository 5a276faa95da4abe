/*
 * A Dialog that inflates its content lazily, on the first show() or prepare() call. setMessageText
 * may be called before or after that point. Text set beforehand is kept in messageText and applied
 * when the content is inflated. Later changes go straight to the TextView.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * A wait dialog: a spinner beside a message, drawn with the MxProgressDialogStyle style.
 */
public class MxProgressDialog extends Dialog {
    /**
     * Holds the text until the view exists, so a message set before prepare() is not lost.
     */
    private CharSequence messageText;
    /**
     * Null until prepare() inflates the content; it also serves as the marker that inflation is
     * done.
     */
    private TextView messageView;

    public MxProgressDialog(Context context) {
        super(context, R.style.MxProgressDialogStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds a dialog with the message, shows it and returns it.
     */
    public static MxProgressDialog createAndShow(Context context, CharSequence title,
            CharSequence message, boolean cancelable) {
        MxProgressDialog dialog = new MxProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessageText(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public void setMessageText(CharSequence text) {
        messageText = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * Inflates the content; show() does it when it was not done before.
     */
    public void prepare() {
        // A second call does nothing, so the content view is set only once even though show()
        // calls this every time.
        if (messageView != null) {
            return;
        }
        View content = View.inflate(getContext(), R.layout.mx_progress_dialog, null);
        messageView = (TextView) content.findViewById(R.id.mx_progress_message);
        messageView.setText(messageText);
        setContentView(content);
    }

    @Override
    public void show() {
        // Must come before super.show() so the window has content when it appears.
        prepare();
        super.show();
    }
}

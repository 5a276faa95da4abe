/*
 * A Dialog subclass plus a Builder. The Builder stores text, listeners and an optional list, and
 * create() inflates R.layout.mx_alert_dialog into a fresh dialog. For every part that was not set,
 * create() hides the matching view in that layout. Button and list clicks go to
 * AlertDialog*Listener objects that receive both the builder and the dialog, so they can read the
 * builder's package-private listener fields and act on the dialog.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.R;

/**
 * The app's alert dialog: a title, a message, a custom view or a list, and up to three buttons,
 * drawn with the MxDialog style. It extends Dialog directly, because callers set Dialog's private
 * "mShowing" through getClass().getSuperclass() to keep it open. Buttons do not close it; their
 * listeners call dismiss().
 */
public class MxAlertDialog extends Dialog {

    public MxAlertDialog(Context context) {
        super(context, R.style.MxDialog);
        // Android needs window features to be requested before any content is set, so this is done
        // in the constructor, ahead of create()'s setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects the parts of the dialog; create() lays them out.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Package-private, with the three button listeners below, so the separate click listener
         * classes given this builder can read them.
         */
        AlertDialogListConfig listConfig;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            // Each resource-id overload resolves the text once through the Context and delegates
            // to the CharSequence version.
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Shown below the message, when there is one.
         */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * A list with a check mark on checkedItem; a tap toggles the row's mark and passes its
         * position to listener as "which".
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            // checkedItem goes both into the adapter, which draws the mark, and into the config,
            // which create() uses to scroll the list to that row.
            listConfig = new AlertDialogListConfig(new ChoiceAdapter(context, items, checkedItem),
                    checkedItem, listener);
            return this;
        }

        public MxAlertDialog create() {
            // Every create() builds a new dialog and a new content tree. A view passed to setView
            // can have only one parent, so call create() once when a view is set.
            MxAlertDialog dialog = new MxAlertDialog(context);
            // Inflated with no parent; the tree gets its window parent from setContentView below.
            View content = LayoutInflater.from(dialog.getContext()).inflate(R.layout.mx_alert_dialog, null);

            TextView titleView = (TextView) content.findViewById(R.id.mx_alert_title);
            // With no title, the divider under it is hidden too, so the dialog does not start with
            // a bare line.
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
                content.findViewById(R.id.mx_alert_title_divider).setVisibility(View.GONE);
            }

            if (message != null) {
                ((TextView) content.findViewById(R.id.mx_alert_message)).setText(message);
            } else {
                // The whole message panel is hidden, not just the text view, so no empty padding
                // is left.
                content.findViewById(R.id.mx_alert_message_panel).setVisibility(View.GONE);
            }

            FrameLayout custom = (FrameLayout) content.findViewById(R.id.mx_alert_custom);
            if (view != null) {
                // Fills the dialog's width and takes only the height the view asks for.
                custom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                custom.setVisibility(View.GONE);
            }

            ListView list = (ListView) content.findViewById(R.id.mx_alert_list);
            if (listConfig != null) {
                list.setAdapter(listConfig.getAdapter());
                // Item taps are routed through the builder's listConfig by this listener, not
                // through the adapter.
                list.setOnItemClickListener(new AlertDialogItemClickListener(this, dialog));
                // A negative checkedItem, such as -1, means no row is marked, so the list stays at
                // the top.
                if (listConfig.getCheckedItem() >= 0) {
                    list.setSelection(listConfig.getCheckedItem());
                }
            } else {
                list.setVisibility(View.GONE);
            }

            Button positive = (Button) content.findViewById(R.id.mx_alert_positive);
            // A button is shown only when its text is set; a listener without text is never used.
            if (positiveText != null) {
                positive.setText(positiveText);
                positive.setOnClickListener(new AlertDialogPositiveListener(this, dialog));
            } else {
                positive.setVisibility(View.GONE);
            }
            Button neutral = (Button) content.findViewById(R.id.mx_alert_neutral);
            if (neutralText != null) {
                neutral.setText(neutralText);
                neutral.setOnClickListener(new AlertDialogNeutralListener(this, dialog));
            } else {
                neutral.setVisibility(View.GONE);
            }
            Button negative = (Button) content.findViewById(R.id.mx_alert_negative);
            if (negativeText != null) {
                negative.setText(negativeText);
                negative.setOnClickListener(new AlertDialogNegativeListener(this, dialog));
            } else {
                negative.setVisibility(View.GONE);
            }
            // When all three buttons are hidden, their container is hidden as well, so no empty
            // button strip is left.
            if (positiveText == null && neutralText == null && negativeText == null) {
                content.findViewById(R.id.mx_alert_buttons).setVisibility(View.GONE);
            }

            dialog.setContentView(content);
            // A null listener leaves the dialog without a cancel callback.
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }

    /**
     * Rows of a single-choice list: a CheckedTextView with id list_item_checkbox, the id
     * AlertDialogItemClickListener looks for.
     */
    private static class ChoiceAdapter extends ArrayAdapter<CharSequence> {
        /**
         * Fixed at construction, so every bind marks the same position.
         */
        private final int checkedItem;

        ChoiceAdapter(Context context, CharSequence[] items, int checkedItem) {
            // Resource 0 is passed because getView builds rows in code and never inflates from a
            // resource.
            super(context, 0, items);
            this.checkedItem = checkedItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view can only be a row this adapter created, so the cast holds; styling
            // is applied only when a new row is made.
            CheckedTextView row = (CheckedTextView) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new CheckedTextView(context);
                row.setId(R.id.list_item_checkbox);
                // The min height and side padding come from dimensions, so rows match the dialog's
                // own padding.
                row.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.mx_alert_list_item_height));
                int padding = context.getResources().getDimensionPixelSize(R.dimen.mx_alert_padding);
                row.setPadding(padding, 0, padding, 0);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextColor(context.getResources().getColor(R.color.mx_alert_message_text));
                row.setCheckMarkDrawable(android.R.drawable.btn_radio);
            }
            row.setText(getItem(position));
            // Set on every bind, so a recycled row that showed the mark elsewhere is cleared.
            row.setChecked(position == checkedItem);
            return row;
        }
    }
}

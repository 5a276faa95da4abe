/*
 * Reads a title and an address from two fields and normalises the address through AppConfig. It
 * then posts a QuickDialAddRunnable that carries editId and editUrl, so one runnable both adds and
 * edits. In edit mode onCreateView first fills the fields from the activity's intent extras.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.braretro.AsyncQueue;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;

/**
 * Page 2 of QuickDialAddActivity: a title and an address typed by hand. Save adds them as a quick
 * dial (QuickDialAddRunnable on the async queue, QuickDialAddManuallyHandler answers). When the
 * activity edits a quick dial, the fields start with its title and address and Save changes that
 * row instead.
 */
public final class QuickDialAddManuallyFragment extends Fragment implements View.OnClickListener {

    /**
     * Created with the fragment and holding it, so answers from the async queue reach this page.
     */
    final QuickDialAddManuallyHandler handler = new QuickDialAddManuallyHandler(this);

    /** The address field; its window token closes the keyboard (QuickDialAddManuallyTouchListener). */
    EditText inputView;
    private EditText titleView;

    /** The _id of the quick dial being edited, -1 when adding one, and the address it had. */
    private long editId = -1;
    private String editUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.quick_dial_add_manually, container, false);
        // A touch outside the fields closes the keyboard.
        root.setOnTouchListener(new QuickDialAddManuallyTouchListener(this));
        titleView = (EditText) root.findViewById(R.id.quick_dial_manual_title);
        inputView = (EditText) root.findViewById(R.id.quick_dial_manual_url);
        root.findViewById(R.id.quick_dial_manual_save).setOnClickListener(this);
        Intent intent = getActivity().getIntent();
        if (QuickDialAddActivity.ACTION_EDIT.equals(intent.getAction())) {
            // The id arrives as an int extra and widens into editId; a missing extra keeps -1,
            // which means adding.
            editId = intent.getIntExtra("id", -1);
            // Kept as it was before editing, so the runnable receives the old address along with
            // the new one.
            editUrl = intent.getStringExtra("url");
            titleView.setText(intent.getStringExtra("title"));
            inputView.setText(editUrl);
        }
        return root;
    }

    // Save
    @Override
    public void onClick(View view) {
        // The empty check below runs on the normalised text, not the typed text, so it holds for
        // whatever normalizeUrl returns.
        String url = AppConfig.getInstance().normalizeUrl(inputView.getText().toString());
        if (TextUtils.isEmpty(url)) {
            toast(getActivity(), R.string.quick_dial_manual_no_url);
            return;
        }
        // A quick dial without a title shows its address.
        String title = titleView.getText().toString().trim();
        if (title.length() == 0) {
            title = url;
        }
        // An editId of -1 asks for a new row, and any other value names the row to change; nothing
        // here checks for an existing quick dial with the same address.
        AsyncQueue.getInstance().post(new QuickDialAddRunnable(this, title, url, editId, editUrl));
    }

    /**
     * Skips the toast once the fragment is detached and getActivity returns null.
     */
    static void toast(Activity activity, int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }
}

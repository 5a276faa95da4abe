/*
 * A layout that returns the address editor it holds; the editor is looked up by id on each call,
 * so the call returns null until the children are inflated.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.garralia.R;

/**
 * The address panel's input: the editor and its clear button.
 */
public class AddressInput extends LinearLayout {

    public AddressInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditor() {
        return (EditText) findViewById(R.id.address_editor);
    }
}

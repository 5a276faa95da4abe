/*
 * An auto-complete text field that filters and can show its suggestion list for any text,
 * refilters on every focus change, opens the list on touch when there are suggestions, and records
 * a picked suggestion instead of writing it into the field.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.ReflectUtils;

public class CloudAutoCompleteTextView extends AutoCompleteTextView{
		/**
		 * Text of the last picked suggestion; stays null until one is picked, because replaceText
		 * never writes into the field.
		 */
		private String lastReplacedText;
		
		public CloudAutoCompleteTextView(Context context) {
			super(context);
			clearCursorDrawable();
		}
		
		public CloudAutoCompleteTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			clearCursorDrawable();
		}
		
		public CloudAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			clearCursorDrawable();
		}
		
		/**
		 * On SDK 13 and up, sets TextView's private mCursorDrawableRes to 0 through reflection;
		 * any exception is swallowed, so construction never fails on it.
		 */
		private void clearCursorDrawable() {
			if (AppConfig.sdkVersion >= 13) {
				try {
					ReflectUtils.setFieldValue(TextView.class, this, "mCursorDrawableRes", 0);
				} catch (Exception e) {
				}
			}
		}
		
		@Override
		public boolean enoughToFilter() {
			// Always true, so filtering runs even when the field is empty.
			return true;
		}
		
		@Override
		protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			// Runs on both gaining and losing focus, with the current text.
			performFiltering(this.getText(), 0);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = super.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				requestFocus();
				requestFocusFromTouch();
				
				// The list is opened only when the adapter has at least one item.
				if (this.getAdapter().getCount() > 0) {
					this.showDropDown();
				}
			}
			return result;
		}
		
		@Override
		protected void replaceText(CharSequence text) {
			// Replaces the default behaviour, so choosing a suggestion leaves the field text as it
			// was; callers read the choice through getLastReplacedText.
			lastReplacedText = text.toString();
		}
		
		public final String getLastReplacedText() {
			return lastReplacedText;
		}
	}

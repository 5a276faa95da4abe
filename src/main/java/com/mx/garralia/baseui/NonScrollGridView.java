package com.mx.garralia.baseui;

import android.content.Context;
import android.widget.GridView;

 final class NonScrollGridView extends GridView {
	 final DownloadMenu menu;
	NonScrollGridView(DownloadMenu downloadmenu, Context con) {
   	super(con);
   	 menu = downloadmenu;
    }

  // measure with an unbounded height so that every row is shown
  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // An AT_MOST spec with a huge height makes the grid measure its full content height instead
      // of scrolling. The shift keeps the value within MeasureSpec's size bits.
      super.onMeasure(widthMeasureSpec,
              MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
  }
}

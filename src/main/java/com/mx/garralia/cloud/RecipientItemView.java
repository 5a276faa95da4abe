package com.mx.garralia.cloud;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One chip row. The label shows the text, and clickArea carries the remove listener set by the
 * adapter.
 */
final class RecipientItemView extends FrameLayout {
   public View clickArea;
   public TextView label;
   final MxCloudSendActivity activity;

   public RecipientItemView(MxCloudSendActivity activity, Context context) {
      super(context);
      this.activity = activity;
      inflate(context, 2130903065, this);
      this.label = (TextView)this.findViewById(2131230832);
      this.clickArea = this.findViewById(2131230833);
   }
}

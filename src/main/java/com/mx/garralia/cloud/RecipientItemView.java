/*
 * One row of the recipient list, inflated from recipient_item into this frame. label shows the
 * recipient text, and clickArea is the remove control that RecipientAdapter wires up.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.mx.garralia.R;

final class RecipientItemView extends FrameLayout {
   public View clickArea;
   public TextView label;
   final MxCloudSendActivity activity;

   public RecipientItemView(MxCloudSendActivity activity, Context context) {
      super(context);
      this.activity = activity;
      // Inflating with this frame as the root attaches the layout as a child, so the findViewById
      // calls below find its views.
      inflate(context, R.layout.recipient_item, this);
      this.label = (TextView)this.findViewById(R.id.recipient_label);
      this.clickArea = this.findViewById(R.id.recipient_remove);
   }
}

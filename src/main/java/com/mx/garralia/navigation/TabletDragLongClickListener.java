/*
 * Starts a drag on the tablet grid when an item other than the last is long-pressed. It prepares
 * the grid, notifies the marker, records the source position, and hands a snapshot of the item and
 * its window position to startDrag. It then shows the drag popup above or below the item.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import com.mx.garralia.R;

final class TabletDragLongClickListener implements AdapterView.OnItemLongClickListener {
    final DragGridViewTablet10 gridView;

    TabletDragLongClickListener(final DragGridViewTablet10 gridView) {
        this.gridView = gridView;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The last item cannot be dragged.
        if (position == parent.getAdapter().getCount() - 1) {
            return true;
        }
        this.gridView.prepareDrag();
        if (this.gridView.marker != null) {
            this.gridView.marker.onDragStart();
        }
        this.gridView.dragSrcPosition = position;
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        view.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        this.gridView.startDrag(bitmap, location[0], location[1]);
        // The popup goes above the item, moved up by the popup height and offset. If the result is
        // not positive it drops below the item instead. Example: item top 300, height 120 and
        // offset 20 give 160, so the popup goes above.
        final int popupY = location[1] - (int)this.gridView.getResources().getDimension(R.dimen.drag_popup_height) - (int)this.gridView.getResources().getDimension(R.dimen.drag_popup_offset);
        if (popupY > 0) {
            this.gridView.popupProvider.setDropPosition(position);
            this.gridView.popupWindow.showAtLocation(this.gridView, 51, location[0], popupY);
        }
        else {
            this.gridView.popupProvider.setDropPosition(position);
            this.gridView.popupWindow.showAsDropDown(view);
        }
        return true;
    }
}

/*
 * Starts a drag when a grid item is long-pressed. It records the source position, switches the
 * grid into drag mode, floats a snapshot of the item in a window above the grid, and plays a lift
 * animation on the item itself. The dragParams and dragView set on the grid here are read later by
 * the drop code, which starts its animation from dragParams.x and dragParams.y.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;

final class DragLongClickListener implements AdapterView.OnItemLongClickListener {
    final DragGridView gridView;

    DragLongClickListener(final DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Every item view is cast to Draggable, so the adapter must supply views that implement
        // it. A view that is not draggable still consumes the long press, because true is
        // returned.
        if (((Draggable) view).isDraggable()) {
            // Source and drop position both start at the pressed position.
            this.gridView.dropPosition = (this.gridView.dragSrcPosition = position);
            this.gridView.startDragMode();
            final int width = view.getWidth();
            final int height = view.getHeight();
            final int centerX = view.getLeft() + view.getWidth() / 2;
            final int centerY = view.getTop() + view.getHeight() / 2;
            final int[] location = new int[2];
            this.gridView.getLocationInWindow(location);
            // Float a 1.2x snapshot of the item, centred on it, above the grid while it is dragged.
            (this.gridView.dragParams = new WindowManager.LayoutParams()).gravity = 51;
            this.gridView.dragParams.width = new Float(width * 1.2f).intValue();
            this.gridView.dragParams.height = new Float(height * 1.2f).intValue();
            // Example: grid at window x 100, item centre at 60 and item width 100 give a floating
            // width of 120, so x = 100 + 60 - 60 = 100.
            this.gridView.dragParams.x = location[0] + centerX - this.gridView.dragParams.width / 2;
            this.gridView.dragParams.y = location[1] + centerY - this.gridView.dragParams.height / 2;
            this.gridView.dragParams.alpha = 0.8f;
            this.gridView.dragParams.flags = 408;
            this.gridView.dragParams.format = -3;
            this.gridView.dragParams.windowAnimations = 0;
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
            view.setVisibility(View.INVISIBLE);
            final ImageView dragView = new ImageView(this.gridView.getContext());
            dragView.setImageBitmap(bitmap);
            this.gridView.dragView = dragView;
            this.gridView.windowManager.addView(this.gridView.dragView, this.gridView.dragParams);
            this.gridView.notifyDragStarted();
            final Animation animation = this.gridView.createLiftAnimation();
            animation.setAnimationListener(new DragAnimationListener(this));
            view.startAnimation(animation);
        }
        return true;
    }
}

/*
 * Handles drag events from the quick-dial grid. Selecting a tile enters edit mode and marks its
 * position in the adapter. Each move reorders the shared id list, renumbers every holder's
 * position, rebinds the grid, posts a database save and refreshes the carousel. Ending the drag
 * clears the mark and, on the home page, re-enables page gestures.
 */
package com.mx.garralia.navigation.reader;

import com.mx.garralia.navigation.CarouselManager;
import com.mx.garralia.navigation.DragCallback;
import com.mx.garralia.navigation.MxBrowserHomeView;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

final class QuickdialDragCallback implements DragCallback {
    final MxReaderQuickdialClientView clientView;

    QuickdialDragCallback(MxReaderQuickdialClientView clientView) {
        this.clientView = clientView;
    }

    /**
     * Shows the delete marks. On the home page, page-swipe gestures are turned off for the
     * duration of the drag; standing alone (mx://reader) the view has no home pager.
     */
    @Override
    public final void onItemSelected(int dragPosition) {
        MxBrowserHomeView home = clientView.getHomeView();

        if (home != null) {
            home.onDragBegin(dragPosition);
        }
        clientView.enterEditMode();

        // The adapter hides the tile at this position while edit mode is on.
        clientView.adapter.setDragPosition(dragPosition);

        if (home != null) {
            home.getActivity();

            home.setCanPerformGesture(false);
        }
        String message = "onDragBegin is working dragPosition: " + dragPosition;
        DebugLog.debug();
    }

    @Override
    public final void onItemMoved(int from, int to) {
        // Equal indices mean no move, so nothing is reordered or saved.
        if (from != to) {

            // Indices at or past the id count point at the add tile, so they are clamped to the
            // last channel. With 4 ids, a drop on position 4 becomes 3.
            if (to >= MxReaderQuickdialClientView.sectionIds.size()) {
                to = MxReaderQuickdialClientView.sectionIds.size() - 1;
            }
            if (from >= MxReaderQuickdialClientView.sectionIds.size()) {
                from = MxReaderQuickdialClientView.sectionIds.size() - 1;
            }

            // 更新dragPosition
            clientView.adapter.setDragPosition(to);

            // Removing and then inserting shifts the items in between. Moving from 0 to 2 in
            // [a,b,c,d] gives [b,c,a,d].
            String sectionId = MxReaderQuickdialClientView.sectionIds.remove(from);
            MxReaderQuickdialClientView.sectionIds.add(to, sectionId);

            for (int i = 0; i < MxReaderQuickdialClientView.sectionIds.size(); i++) {
                String id = MxReaderQuickdialClientView.sectionIds.get(i);
                // Every id must have a holder in the map here, because the result of get is used
                // without a null check.
                MxReaderQuickdialClientView.viewHolders.get(id).position = i;
            }
            clientView.adapter.notifyDataSetChanged();

            // The save is posted, so it writes whatever order the list holds when it runs.
            MainThreadHandler.getInstance().post(new SaveOrderRunnable(this));

            // 排序有了改变，carousel的顺序也要改变
            CarouselManager.getInstance().refresh();
        }
    }

    @Override
    public final void onDragEnded() {
        MxBrowserHomeView home = clientView.getHomeView();
        
        if (home != null) {
            home.onDragEnd();

            home.getActivity();

            home.setCanPerformGesture(true);
        }

        // Resetting to -1 lets the next bind show every tile again.
        clientView.adapter.setDragPosition(-1);
        DebugLog.debug();
    }
}

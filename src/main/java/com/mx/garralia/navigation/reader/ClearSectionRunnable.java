package com.mx.garralia.navigation.reader;

final class ClearSectionRunnable implements Runnable {
    final MxReaderChannelNewsClientView newsView;

    ClearSectionRunnable(MxReaderChannelNewsClientView newsView) {
        this.newsView = newsView;
    }

    /**
     * Clears the unread count of the section shown in the view.
     */
    @Override
    public final void run() {
         ReaderModeManager.setUnreadCount(this.newsView.getSectionId(), 0);
    }
}

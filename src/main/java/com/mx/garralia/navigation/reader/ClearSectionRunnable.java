package com.mx.garralia.navigation.reader;

final class ClearSectionRunnable implements Runnable {
    final MxReaderChannelNewsClientView newsView;

    ClearSectionRunnable(MxReaderChannelNewsClientView newsView) {
        this.newsView = newsView;
    }

    /**
     * Clears the section shown in the view, passing 0 as the second argument.
     */
    @Override
    public final void run() {
         ReaderModeManager.clearSection(this.newsView.getSectionId(), 0);
    }
}

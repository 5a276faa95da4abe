/*
 * Runnable that QuickdialHandler queues for message 5; it loads the section whose id it was given
 * into the quickdial view.
 */
package com.mx.garralia.navigation.reader;

final class SectionLoadRunnable implements Runnable {
    final String sectionId;
    final QuickdialHandler handler;

    SectionLoadRunnable(QuickdialHandler quickdialHandler, String sectionId) {
        this.handler = quickdialHandler;
        this.sectionId = sectionId;
    }

    @Override
    public void run() {
        handler.quickdialView.loadSection(sectionId);
    }
}

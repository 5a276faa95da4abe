/*
 * Checks on the main-thread handler whether categories for the given language are stored, and
 * starts a category sync only when none are.
 */
package com.mx.garralia.navigation.reader;

final class CategorySyncRunnable implements Runnable {
    final String language;
    final QuickdialItemClickListener listener;

    CategorySyncRunnable(QuickdialItemClickListener listener, String val) {
        this.listener = listener;
        language = val;
    }

    @Override
    public final void run() {
        // version <= 0 时同步分类
        int version = ReaderManager.getInstance(
                listener.clientView.getContext()).getCategoryVersion(language);
        // A version of zero or below means no category list is stored locally.
        if (version <= 0) {
            ReaderManager.getInstance(listener.clientView.getContext())
                    .syncCategories();
        }
    }
}

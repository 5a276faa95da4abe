/*
 * Marks one reader item as read in the news database when run; PageChangeListener posts it to a
 * background queue the first time a page position is selected.
 */
package com.mx.garralia.navigation.reader;

/**
 * Runs the database update for the selected item off the UI thread.
 */
final class ArticleLoadRunnable implements Runnable
{

    ArticleLoadRunnable(PageChangeListener pagechangelistener, ReaderItem readeritem)
    {
        super();
        outer = pagechangelistener;
        article = readeritem;
    }

    @Override
    public final void run()
    {
        NewsDbHelper.markRead(article.id, article.sectionId);
    }

    final PageChangeListener outer;
    final ReaderItem article;
}

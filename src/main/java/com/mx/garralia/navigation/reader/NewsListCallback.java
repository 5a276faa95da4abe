/*
 * Actions a news list asks its host to perform: load the next page, open a row by position, or
 * refresh.
 */
package com.mx.garralia.navigation.reader;

public interface NewsListCallback {
    void loadMore();

    void openNews(int position);

    void refresh();
}

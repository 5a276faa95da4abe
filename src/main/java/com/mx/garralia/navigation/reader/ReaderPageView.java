/*
 * One pager page. It inflates rss_content into itself and keeps its web view, loading view, retry
 * view and control overlay. bindItem shows the overlay only while the item's parentId is "1",
 * choosing retry or loading by showRefreshView; any other parentId hides it.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mx.garralia.MxWebView;
import com.mx.garralia.R;

final class ReaderPageView extends FrameLayout {
    final BaseReaderClientView owner;

    public ReaderPageView(BaseReaderClientView basereaderclientview, Context context) {
        super(context);
        owner = basereaderclientview;
        View.inflate(context, R.layout.rss_content, this);
        webView = (MxWebView) findViewById(R.id.webView);
        controlsLayout = (ViewGroup) findViewById(R.id.layout_readbody_controls);
        loadingView = findViewById(R.id.view_loading);
        retryView = findViewById(R.id.view_retry);
    }

    public final void bindItem(ReaderItem readeritem) {
        // A null item leaves all visibility unchanged.
        if (readeritem != null) {
            // BodyFetchHandler changes parentId to "2" once a body is stored, which hides the
            // overlay on the next bind.
            if ("1".equals(readeritem.parentId)) {
                controlsLayout.setVisibility(View.VISIBLE);
                if (readeritem.showRefreshView) {
                    retryView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    retryView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    public MxWebView webView;
    public View loadingView;
    public View retryView;
    public ViewGroup controlsLayout;
}

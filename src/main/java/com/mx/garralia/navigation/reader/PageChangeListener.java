/*
 * Reacts to the local reader's ViewPager. It records the read position when scrolling settles and
 * closes the activity when the user drags past either end. On each page change it swaps the active
 * web view, marks the item read once and refreshes the menus. Its state lives on the activity
 * (currentPosition, lastPosition, visitedPositions) and in the static edgeDragCount, so the edge
 * counter is shared across listeners.
 */
package com.mx.garralia.navigation.reader;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.mx.garralia.R;
import com.mx.braretro.AsyncQueue;
import com.mx.garralia.util.DebugLog;

/**
 * 翻页监听器
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener
{

    PageChangeListener(RssNewsReaderActivity.ReaderForLocalClientView readerforlocalclientview)
    {
        owner = readerforlocalclientview;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        String tag = (new StringBuilder("onPageScrollStateChanged,")).append(state).append(",").append(RssNewsReaderActivity.edgeDragCount).append(",mPosition=").append(owner.activity.currentPosition).toString();
        DebugLog.debug();
        // lastPosition is taken when a drag starts and compared when scrolling stops, so
        // saveReadState runs only when the settled page differs from the one the drag began on.
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            if (owner.activity.lastPosition != owner.activity.currentPosition)
            {
                owner.activity.saveReadState();
                owner.activity.lastPosition = owner.activity.currentPosition;
            }
        }
        else
        {
            if (ViewPager.SCROLL_STATE_DRAGGING == state)
            {
                owner.activity.lastPosition = owner.activity.currentPosition;
            }
        }
        // The edge logic runs only on the first or last page. There, a drag start (state 1) adds
        // to edgeDragCount, a settle (state 2) calls resetScrollState, and at idle (state 0) the
        // count decides between a toast and leaving. For example, from a count of 0, states 1 then
        // 0 on the last page raise the count to 1, and then the activity saves and finishes.
        if (owner.activity.edgeFinishEnabled && (owner.activity.currentPosition == 0 || owner.activity.currentPosition == owner.adapter.getCount() - 1))
        {
            if (state == 1)
            {
                RssNewsReaderActivity.edgeDragCount++;
            }
            else
            {
                if (state == 2)
                {
                    RssNewsReaderActivity.resetScrollState();
                }
                else
                {
                    if (state == 0)
                    {
                        if (RssNewsReaderActivity.edgeDragCount == 0)
                        {
                            // A zero count at idle means no drag has started on this edge page
                            // since the last reset, so the user is told there is no more news
                            // instead of leaving.
                            Toast.makeText(owner.getContext(), R.string.activity_news_end, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            if (RssNewsReaderActivity.edgeDragCount > 0)
                            {
                                owner.activity.saveReadState();
                                owner.activity.finish();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float f, int i)
    {
        // This runs on every scroll frame, so refreshNavigation is called many times per swipe.
        RssNewsReaderActivity.refreshNavigation(owner.activity);
    }

    @Override
    public void onPageSelected(int which)
    {
        // The previous item is deselected using currentPosition before that field is overwritten
        // with the new page index.
        ReaderItem readeritem = owner.adapter.getItem(owner.activity.currentPosition);
        RssNewsReaderActivity.ReaderForLocalClientView.onItemDeselected(readeritem);
        owner.activity.currentPosition = which;
        RssNewsReaderActivity.refreshNavigation(owner.activity);
        final ReaderItem item = owner.adapter.getItem(which);
        RssNewsReaderActivity.ReaderForLocalClientView.onItemSelected(item);
        String tag2 = "onPageSelected: position: " + which + "  title: " + item.title + " infoType: " + item.parentId;
        DebugLog.info();
        // visitedPositions makes the read mark happen once per position, and AsyncQueue runs the
        // database write off the UI thread.
        if (item != null && !owner.activity.visitedPositions.contains(which))
        {
            AsyncQueue.getInstance();
            AsyncQueue.post(new ArticleLoadRunnable(this, item));

            owner.activity.visitedPositions.add(which);
        }
        // Pages are tagged with their item's count, not their position, so the lookup uses
        // item.count. If the page has not been built yet, the web view switch is skipped.
        ReaderPageView pageview = (ReaderPageView)owner.viewPager.findViewWithTag(
                Integer.valueOf(item.count));
        if (pageview == null)
            ;
        else
        {
            if (owner.webView != null)
            {
                // The old view is paused before the new one is resumed. Because pauseTimers and
                // resumeTimers act process-wide, the final resumeTimers leaves timers running.
                owner.webView.onPause();
                owner.webView.pauseTimers();
            }
            owner.webView = pageview.webView;
            if (owner.webView != null)
            {
                owner.webView.onResume();
                owner.webView.resumeTimers();
            }
            tag2 = (new StringBuilder("webview.hashcode=")).append(
                    owner.webView.hashCode()).toString();
            DebugLog.debug();
            // Reader mode stays on only while the shown page has no back history.
            owner.activity.setReaderMode(!owner.webView.canGoBack());
        }
        owner.onPageShown(which);
        DebugLog.debug();
        owner.activity.updateMenuState();
    }

    final RssNewsReaderActivity.ReaderForLocalClientView owner;
}

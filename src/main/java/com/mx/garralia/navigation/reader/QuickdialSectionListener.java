/*
 * Records channel load events in the static sectionStates map of MxReaderQuickdialClientView,
 * shared by every view. When the list is visible, it asks the view to refresh through the
 * handler's message 1. A finished load can also reload a displayed section and call the view's
 * updateListener.
 */
package com.mx.garralia.navigation.reader;

import android.text.TextUtils;

import com.mx.garralia.util.DebugLog;

final class QuickdialSectionListener implements ReaderUpdateListener {
    final MxReaderQuickdialClientView quickdialView;

    QuickdialSectionListener(MxReaderQuickdialClientView quickdialView) {
        this.quickdialView = quickdialView;
    }

    @Override
    public void onChannelLoading(String sectionId) {
        // A section with no state yet gets one from createSectionState, so the loading flag is
        // recorded either way.
        SectionState value = MxReaderQuickdialClientView.sectionStates.get(sectionId);
        if (null != value) {
            value.loading = true;
            MxReaderQuickdialClientView.sectionStates.put(sectionId, value);
        } else {
            value = quickdialView.createSectionState(sectionId);
            value.loading = true;
            MxReaderQuickdialClientView.sectionStates.put(sectionId, value);
        }

        String log = "sectionid=" + sectionId + ",flag=" + MxReaderQuickdialClientView.sectionStates.get(sectionId).loading + ",start loads news";
        DebugLog.info();

        if (quickdialView.isListVisible()) {
            quickdialView.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onChannelLoaded(String sectionId, int loadCount, boolean autoUpdate) {
        SectionState value = MxReaderQuickdialClientView.sectionStates.get(sectionId);
        // Unlike onChannelLoading, no state is created here; a missing state instead makes the
        // check below reload the section.
        if (null != value) {
            value.loading = false;
            MxReaderQuickdialClientView.sectionStates.put(sectionId, value);
        }

        // 有新数据或频道信息不完整时重新加载显示中的频道
        if ( (autoUpdate && (loadCount > 0 || ReaderModeManager.needsRefresh(sectionId) || null == value
                || TextUtils.isEmpty(value.title) || TextUtils.isEmpty(value.content)))
                && MxReaderQuickdialClientView.displayedSectionIds.contains(sectionId)) {
            // Example: autoUpdate true, loadCount 0 and a state with an empty title still reloads
            // the section if it is displayed. With autoUpdate false, nothing is reloaded whatever
            // the count.
            quickdialView.loadSection(sectionId);
        }

        if (quickdialView.isListVisible()) {
            quickdialView.handler.sendEmptyMessage(1);
        }

        // Only an automatic update that brought new items triggers onRefresh.
        if (null != quickdialView.updateListener && autoUpdate && loadCount > 0) {
            quickdialView.updateListener.onRefresh();
        }

    }

    @Override
    public void onListUpdated() {
        quickdialView.refreshSectionList();
    }
}

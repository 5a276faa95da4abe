/*
 * Downloads reader content for offline use while Wi-Fi stays available. For each locally built
 * channel it fetches news, updates the section head and broadcasts the queued database-change
 * intents. After that, for every channel, it downloads missing list thumbnails and the images
 * inside full-text news. A failed Wi-Fi check throws WifiUnavailableException, which ends all
 * remaining work. A static flag stops a second run from starting while one is active.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

class RssOfflineDownloadTask extends MxTask {

    private Context context;
    /**
     * Starts true and stays true when Wi-Fi is present but no channels are built, because the
     * ratio below is then never computed.
     */
    private boolean succeeded = true;
    /**
     * Compared with a strict greater-than. With 10 channels, 9 successes give 0.9 and pass, while
     * 8 give 0.8 and fail.
     */
    private float threshold = 0.8f;
    private int newsCount = 0;
    private int newsListPics = 0;
    private int htmlPics = 0;
    /**
     * Shared by all instances. It is set at the start of execute and cleared at its end.
     */
    private static boolean running = false;
    /**
     * Intents for channels that gained news. The list is cleared at the start of each run.
     */
    private ArrayList<Intent> changeIntents = new ArrayList<Intent>();

    public static boolean isRunning() {
        return running;
    }

    public RssOfflineDownloadTask(Context context) {
        super(8388658);
        this.context = context;
        this.setEnabled(true);
    }

    private void downloadListImages(ChannelItem channel) {
        ArrayList<ReaderItem> cachedNewsCursor = NewsDbHelper.getNewsList(channel.sectionId);
        // channel.position is used as the number of news items, capped at the cached list size.
        // Position 20 with 12 cached items processes 12.
        int news_num_to_get = channel.position;

        if (cachedNewsCursor.size() > news_num_to_get) {
            news_num_to_get = news_num_to_get;
        } else {
            news_num_to_get = cachedNewsCursor.size();
        }
        String message = "fetch news list images for " + channel.sectionId;
        DebugLog.verbose();

        for (int i = 0; i < news_num_to_get; i++) {
            ReaderItem news = cachedNewsCursor.get(i);
            // 检查wifi是否可用
            if (!NetworkUtils.isWifiAvailable(context)) {
                throw new WifiUnavailableException(this);
            }
            // Items with no icon URL, or whose thumbnail file already exists, are skipped.
            if (TextUtils.isEmpty(news.icon)
                    || (!TextUtils.isEmpty(news.thumbnail) && FileUtils.exists(news.thumbnail)))
                continue;
            // 下载新闻缩略图本地路径
            String thumbnailLocalPath = ReaderManager
                    .getInstance(context).getSectionIconPath(news.sectionId, news.id);
            // The counter rises only when a local path was produced and the download reported
            // success.
            if (!TextUtils.isEmpty(thumbnailLocalPath)
                    && FileDownloader.download(news.icon, thumbnailLocalPath, news.fromUri))
                newsListPics++;
        }
    }

    private void processFullText(ChannelItem channel) {
        ArrayList<ReaderItem> cachedNewsCursor = NewsDbHelper.getNewsList(channel.sectionId);
        int news_num_to_get = channel.position;
        
        if (cachedNewsCursor.size() > news_num_to_get) {
            news_num_to_get = news_num_to_get;
        } else {
            news_num_to_get = cachedNewsCursor.size();
        }
        
        for (int i = 0; i < news_num_to_get; i++) {
            ReaderItem news = cachedNewsCursor.get(i);
            // Only items whose parent id is "2" count as full text. Concatenating with "" turns a
            // null parent id into "null", so no exception is thrown.
            if (!"2".equals(("" + news.parentId))) {
                String message = "news don't have full text info:" + news.title;
                DebugLog.debug();
                continue;
            }
            
            // Each entry is a string pair. The first element is the download URL, and both
            // elements go into the local path.
            ArrayList<String[]> imgsList = ReaderModeManager.extractImages(news.info);
            String message = "img num=" + imgsList.size();
            DebugLog.debug();
            downloadNewsImages(news, imgsList);
        }

    }
    
    private void downloadNewsImages(ReaderItem news, ArrayList<String[]> imgsList) {
        String message = "download news images for " + news.title;
        DebugLog.debug();
        String localImgPath = null;
        boolean hasDownload;
        for (String[] urls : imgsList) {
            hasDownload = false;
            //检查wifi是否可用
            if (!NetworkUtils.isWifiAvailable(context)) {
                throw new WifiUnavailableException(this);
            }
            
            localImgPath = ReaderModeManager.getLocalImagePath(news.sectionId, news.id, urls[0], urls[1]);
            // An existing file counts as present without downloading. Only fresh downloads add to
            // htmlPics.
            if(!FileUtils.exists(localImgPath)){
                if(FileDownloader.download(urls[0], localImgPath, news.fromUri)){
                    hasDownload = true;
                    htmlPics++;
                }
            }else{
                hasDownload = true;
            }
            
            if(hasDownload){
                String savedMessage = "local img saved=" + localImgPath;
                DebugLog.verbose();
            }else{
                String failedMessage = "download img failed=" + urls;
                DebugLog.warn();
            }
            
        }
    }

    @Override
    protected final void execute() {
        // A second call while a run is active returns at once, without touching the counters or
        // succeeded.
        if (running) {
            String message = "task is already running,this task is aborted!!!!!" + this;
            DebugLog.debug();
            return;
        } else {
            running = true;
        }

        // Counters are reset at the start of each run, so a reused instance reports only the
        // latest run.
        int succeed_task = 0;
        newsCount = 0;
        newsListPics = 0;
        htmlPics = 0;
        changeIntents.clear();
        String startMessage = "RssOfflineDownloadTask starts in thread : " + Thread.currentThread().getName();
        DebugLog.debug();
        long t1 = System.currentTimeMillis();
        if (NetworkUtils.isWifiAvailable(context)) {

            // With no channels built, no download is attempted.
            List<ChannelItem> localChannelList = ReaderManager.getInstance(context).buildChannelList(true);
            if (localChannelList.size() > 0) {
                try {
                    for (ChannelItem channel : localChannelList) {
                        boolean isSuccess = true;
                        // 检查wifi是否可用
                        if (!NetworkUtils.isWifiAvailable(context)) {
                            String wifiMessage = "Wifi is not available when processing offline download for "
                                    + channel.sectionId;
                            DebugLog.debug();
                            throw new WifiUnavailableException(this);
                        }
                        
                        String fetchMessage = "offline fetch full text for "
                                + channel.title + ",news base id=" + channel.unreadCount;
                        DebugLog.verbose();
                        // A result of -1 means the fetch failed. Any other value is the number of
                        // news items fetched.
                        int getted_count = ReaderManager.getInstance(context)
                                .fetchChannel(channel.sectionId, channel.position, channel.unreadCount,
                                        channel.type, false, true, false);
                        if (getted_count != -1) {
                            newsCount += getted_count;
                            String resultMessage = "offline fetch full text for " + channel.title
                                    + ",news getted=" + getted_count;
                            DebugLog.debug();

                            if (getted_count > 0) {
                                ReaderManager.getInstance(context)
                                        .updateSectionHead(channel.sectionId, getted_count, true);
                                newsListPics++;
    
                                // 通知新闻数据库已更新
                                Intent intent = new Intent(
                                        "com.mx.garralia.action.news.db.changed");
                                intent.putExtra(
                                        "sectionId",
                                        channel.sectionId);
                                intent.putExtra(
                                        "count",
                                        getted_count);
                                // Intents accumulate across channels for the whole run.
                                changeIntents.add(intent);
                            }

                        } else {
                            isSuccess = false;
                            String failedMessage = "offline fetch full text for " + channel.title
                                    + " failed";
                            DebugLog.warn();
                        }
                        if (isSuccess)
                            succeed_task++;

                        for (Intent intent : changeIntents) {
                            ActionBroadcastManager.getInstance()
                                    .sendGlobalBroadcast(intent);
                        }
                    }
                    
                    // down load list images after task succeed
                    for (ChannelItem channel : localChannelList) {
                        // Image downloads start only after the fetch loop covers every channel. A
                        // WifiUnavailableException in that loop skips them.
                        downloadListImages(channel);
                    }
                
                    for (ChannelItem channel : localChannelList) {
                        processFullText(channel);
                    }
                    
                    
                } catch (WifiUnavailableException abortEx) {
                    String abortMessage = "Wifi is not available!!!! Abort!!! " + Thread.currentThread().getName();
                    DebugLog.warn();
                } catch (Exception ex) {
                    String errorMessage = "" + ex.getMessage();
                    DebugLog.error();
                }

                // Channels not reached because of an abort count as failures, since the divisor is
                // the full list size. Aborting after 5 successes out of 10 gives 0.5, below the
                // threshold.
                succeeded = (((float) succeed_task / localChannelList.size()) > threshold);
            }

        } else {
            // Without Wi-Fi at the start, nothing is fetched and the run is marked failed.
            succeeded = false;
            String abortMessage = "Wifi is not available!!!! Abort!!! " + Thread.currentThread().getName();
            DebugLog.warn();
        }

        long t2 = System.currentTimeMillis();

        String summary = "Rss offline download task completed.......task succeed=" + succeeded
                        + ",news=" + newsCount + ",news list pics=" + newsListPics
                        + ",html pics=" + htmlPics + ",time(ms)=" + (t2 - t1);
        DebugLog.debug();
        // Exceptions from the channel loop are caught above, so this reset is also reached after
        // them.
        running = false;
    }


    /**
     * Holds the result of this instance's last completed run.
     */
    public final boolean isSucceeded() {
        return this.succeeded;
    }
}

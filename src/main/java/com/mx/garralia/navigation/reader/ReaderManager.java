/*
 * Runs the news reader as a singleton: it syncs the channel catalogue from a server into
 * NewsDbHelper, downloads each channel's news, keeps channel heads and icons, trims old news and
 * shows pushed hot news. A refresh goes from refreshWithCallback to IconRefreshTask. That task
 * calls reloadChannels, which queues ChannelLoadTask workers that reach fetchChannel through
 * loadChannel, and then calls syncCategories, which calls saveChannels. fetchChannel stores new
 * items, raises the channel's unread count, calls cleanSection and can call updateSectionHead.
 * Listener callbacks and global broadcasts tell other components when lists or channels change.
 */
package com.mx.garralia.navigation.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.cloud.action.ActionLog;
import com.mx.garralia.cloud.action.ActionLogManager;
import com.mx.garralia.navigation.Promotion;
import com.mx.garralia.navigation.PromotionManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.BitmapUtils;
import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderManager
{
    /**
     * Created by the first getInstance call and never reassigned afterwards.
     */
    private static ReaderManager instance;
    
    /**
     * Told about updates by saveChannels, updateSectionHead and fetchChannel; may be null, and
     * each of those call sites checks for that.
     */
    private ReaderUpdateListener listener;
    /**
     * Gets onRefresh after each fetchChannel call that has notifyListener set, on both success and
     * failure.
     */
    private ReaderRefreshListener channelObserver;
    private IconFetchListener iconListener;
    /**
     * One task object reused for every offline download run.
     */
    private RssOfflineDownloadTask offlineTask = null;
    /**
     * The context from the first getInstance call; used for preferences, resources, the files dir
     * and Wi-Fi checks.
     */
    Context context;
    private ReaderManager(Context appContext)
    {
        context = appContext;        
        offlineTask = new RssOfflineDownloadTask(appContext);
        //检测是否需要自动更新
        boolean isEnable = ReaderModeManager.isAutoUpdateEnabled(context);
        String log = "setupAutoUpdate:isEnable = " + isEnable;
        DebugLog.info();
        if (isEnable){
            // now is also the default for the timestamp lookup below, so equality means no
            // timestamp was stored; only then is now saved and auto-update scheduled, which
            // happens once.
            long now = System.currentTimeMillis();
            //还没有记录使用时间时才设置定时更新
            if (now == BrowserPreferences.getInstance().getLong("pref_timestamp_of_reader_last_use", now))
            {
                PrefUtils.putLongAsync(context, "pref_timestamp_of_reader_last_use", now);
                ReaderModeManager.scheduleAutoUpdate(context);
            }
        }
    }
    
    /**
     * Not synchronized. The first call's context is kept and later arguments are ignored, and
     * ReadedNewsStore gets that context only when the singleton is created.
     */
    public static ReaderManager getInstance(Context appContext){
        if (instance == null){
            instance = new ReaderManager(appContext);
            ReadedNewsStore.getInstance().setContext(appContext);
        }
        return instance;
    }
   
    public final void setListener(ReaderUpdateListener updateListener){
        listener = updateListener;
    }

    public final void setRefreshListener(ReaderRefreshListener refreshListener){
        channelObserver = refreshListener;
    }
    
    /** Set while a refresh runs; IconRefreshTask clears it when it ends. */
    volatile boolean refreshing = false;
    
    public final void refresh(){
        refreshWithCallback(null);
    }
    
    /**
     * A call while a refresh runs returns at once, and its callback is not run.
     */
    public final void refreshWithCallback(ReaderCallback callback){
        if (refreshing){
            return;
        }
        // Set before posting, so a second call made before the task starts is also dropped.
        refreshing = true;
        // IconRefreshTask does the work and clears the flag at its end.
        MainThreadHandler.getInstance().post(new IconRefreshTask(this, callback));
    }
    
    /**
     * Asks the category server for changes past the local version. If the reply's version is
     * higher than the one in default SharedPreferences, it rewrites the channel table through
     * saveChannels. Synchronized on the manager, so two syncs never overlap. Returns true only
     * when the reply was parsed and its version stored; a null reply, a reply of 10 characters or
     * fewer, or any exception gives false.
     */
    public final synchronized boolean syncCategories(){
        boolean result = false;
        try
        {
        	String category = ReaderConfig.getLanguage();
            String categoryJSONUrl = ReaderConfig.CATEGORY_URL;
            // Read from BrowserPreferences; it fills the %local_version% slot of the URL.
            int localCategoryVersion = getCategoryVersion(category);
            
            categoryJSONUrl = categoryJSONUrl.replace("%domain%", ReaderConfig.getDomain());
            // replaceAll reads its first argument as a regex; this placeholder has no regex
            // metacharacters, so it matches literally.
            categoryJSONUrl = categoryJSONUrl.replaceAll("%local_version%", "" + localCategoryVersion);            
            String responseData = FileDownloader.downloadString(AppConfig.getInstance().buildUrl(categoryJSONUrl));            
            if (responseData == null){
                return result;
            } 

            // Every downloaded reply adds to ReaderStats.totalLength, even one rejected just below
            // as too short.
            ReaderStats.totalLength = ReaderStats.totalLength + responseData.length();
            if (responseData.length() <= 10)
                return false;
                
            JSONObject json = new JSONObject(responseData);
            int newCategoryVerison = Integer.parseInt(json.getString("version"));
            // Example: a stored version of 3 and a reply with "version":"5" make needUpdate true;
            // an equal or lower version skips saveChannels.
            boolean needUpdate = newCategoryVerison > PreferenceManager.getDefaultSharedPreferences(context).getInt(versionKey(category), 0);
            if (needUpdate){
                saveChannels(json.getJSONArray("channel"), ReaderConfig.getLanguage());
            } else{
                String log = category + " category don't need to update.................";
                DebugLog.trace();
            }  
            // Stored whether or not the catalogue was rewritten, so a reply with a lower version
            // also lowers the stored one.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(versionKey(category), newCategoryVerison).commit();
            
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Inserts or updates each top-level channel and each of its subsections and collects every id
     * it sees. It then deletes the local channel ids that NetworkUtils.difference returns for the
     * local ids against that set, and finally notifies the listener and sends a global broadcast.
     * A subsection that fails to parse is skipped on its own. Any other JSONException ends the
     * method: rows written so far stay, and no notification is sent.
     */
    private void saveChannels(JSONArray channels, String language)
    {
        try
        {
            ArrayList sectionIds = new ArrayList();
            int i = 0;
            while (true)
            {
                if (i >= channels.length())
                {
                    ArrayList<String> localIds = NewsDbHelper.getChannelIds();
                    // An empty local channel table skips the deletion step.
                    if (localIds.size() > 0)
                    {
                        List removedIds = NetworkUtils.difference(localIds, sectionIds);
                        if ((removedIds != null) && (removedIds.size() > 0))
                        {
                            int j = 0;
                            while (j < removedIds.size())
                            {
                                NewsDbHelper.deleteChannel((String)removedIds.get(j));
                                ++j;
                            }
                        }
                    }
                    if (listener != null)
                        listener.onListUpdated();
                    Intent intent = new Intent("com.gau.go.golauncherex.gowidget.reader.updated");
                    ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
                    return;
                }
                JSONObject channelJson = channels.getJSONObject(i);
                ChannelInfo channel = new ChannelInfo(channelJson, language);
                if (!NewsDbHelper.channelExists(channel.sectionId, language))
                    NewsDbHelper.insertChannel(channel);
                else
                    NewsDbHelper.updateChannel(channel);
                // The ids collected here, including subsection ids, decide which local channels
                // survive the deletion step after the loop.
                sectionIds.add(channel.sectionId);
                if (channelJson.has("subsection"))
                {
                    // The subsection value is read as a string and parsed again into an array.
                    JSONArray subsections = new JSONArray(channelJson.getString("subsection"));
                    for (int j = 0; j < subsections.length(); ++j)
                        try
                        {
                            JSONObject subJson = subsections.getJSONObject(j);
                            ChannelInfo subChannel = new ChannelInfo(subJson, channel.sectionId, language);
                            // Subsections are stored with status 0; pushHotNews only stores news
                            // into a channel whose status is 1.
                            subChannel.status = 0;
                            if (!NewsDbHelper.channelExists(subChannel.sectionId, language))
                                NewsDbHelper.insertChannel(subChannel);
                            else
                                NewsDbHelper.updateChannel(subChannel);
                            sectionIds.add(subChannel.sectionId);
                        }
                        catch (JSONException subException)
                        {
                            subException.printStackTrace();
                        }
                }
                ++i;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    private static String versionKey(String category){
        // Example: category "en" gives "RSS_CATEGORY_VERSION_en". syncCategories uses this key
        // with default SharedPreferences, and getCategoryVersion uses it with BrowserPreferences.
        return new StringBuilder("RSS_CATEGORY_VERSION_").append(category).toString();
    }
    
    public static int getCategoryVersion(String category){
       
    	// Gives 0 when no version has been stored under the key.
    	return BrowserPreferences.getInstance().getInt(versionKey(category), 0);

    }
    /**
     * Downloads the icon recorded for this section and icon id into ICON_CACHE_DIR as
     * sectionId_iconId, records that path on the channel row and returns it. Returns null when no
     * cursor or row is found, the URL is empty, the download fails or anything throws. An opened
     * cursor is always closed in the finally block.
     */
    public final String getSectionIconPath(String sectionId, int iconId)
    {
        String iconSavePath = null;
        Cursor cursor = NewsDbHelper.queryChannelIcon(sectionId, iconId);
        if (cursor == null)
            return iconSavePath;
        try
        {
            if (cursor.moveToFirst())
            {
                String iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
                String savePath = AppConfig.ICON_CACHE_DIR + sectionId + "_" + iconId;
                if (!TextUtils.isEmpty(iconUrl))
                {
                    iconUrl = ReaderModeManager.buildIconUrl(iconUrl, context.getString(R.string.main_rss_icon_size));
                    Context appContext = context;
                    // The mode parameter is added only when the URL already has a query part.
                    // Example: ".../i.png?s=48" on Wi-Fi becomes ".../i.png?s=48&mode=wifi", while
                    // a URL without "?" stays unchanged.
                    if (iconUrl != null && iconUrl.indexOf("?") > 0)
                        iconUrl = iconUrl + "&mode=" + (!NetworkUtils.isWifiAvailable(appContext) ? "3g" : "wifi");
                    boolean success = FileDownloader.download(iconUrl, savePath, null);
                    String log = "fetch icon url = " + iconUrl + ",success=" + success;
                    DebugLog.debug();
                    if (success)
                    {
                        log = "icon save path = " + savePath;
                        DebugLog.debug();
                        NewsDbHelper.updateChannelIconPath(sectionId, iconId, savePath);
                        iconSavePath = savePath;
                    }
                }
            }
        }
        catch (Exception e)
        {
            String log = "" + e.getMessage();
            DebugLog.error();
        }
        finally
        {
            cursor.close();
        }
        return iconSavePath;
    }
    
    /**
     * Picks a head for the channel from the first maxCount rows of queryNews. It walks the rows in
     * order and skips a row whose icon URL is empty or whose download fails. At the first
     * downloaded icon it decodes the image, stores the bitmap bytes, title and id as the channel
     * head, and stops. If no row qualifies, the first row's title is stored with no image. Returns
     * the chosen row's id, or -1 when no row was chosen or an exception occurred.
     */
    public final int updateSectionHead(String sectionId, int maxCount, boolean notifyListener)
    {
        Cursor cursor = NewsDbHelper.queryNews(sectionId);
        int newsId = -1;
        try
        {
            while (true)
            {
                // Example: with maxCount 2, rows A (no icon) and B (icon downloads) give B. If B's
                // download fails, the next moveToNext either fails or lands on position 2, and the
                // fallback runs.
                if (cursor.moveToNext() && cursor.getPosition() < maxCount)
                {
                    newsId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
                    if (TextUtils.isEmpty(iconUrl))
                        continue;
                    // A temporary file named by the current millisecond in the app's files dir; it
                    // is deleted once decoding is done.
                    String iconPath = new File(context.getFilesDir(), Long.toString(System.currentTimeMillis())).getAbsolutePath();
                    if (!TextUtils.isEmpty(iconUrl))
                    {
                        // Head images are fetched at the fixed size 268x228 and then decoded to
                        // the gl_weather_icon width and height.
                        iconUrl = ReaderModeManager.buildIconUrl(iconUrl, "268x228");
                        boolean success = FileDownloader.download(iconUrl, iconPath, null);
                        String log = "fetch icon url = " + iconUrl + ",success=" + success;
                        DebugLog.debug();
                        if (!success)
                            iconPath = null;
                    }
                    else
                    {
                        iconPath = null;
                    }
                    // A failed download leaves no path, so the search moves on to the next row.
                    if (TextUtils.isEmpty(iconPath))
                        continue;
                    Bitmap bitmap = BitmapUtils.decodeFile(iconPath, context.getResources().getDimensionPixelSize(R.dimen.gl_weather_icon_width), context.getResources().getDimensionPixelSize(R.dimen.gl_weather_icon_height));
                    if (bitmap != null)
                    {
                        NewsDbHelper.updateChannelHead(sectionId, NetworkUtils.bitmapToBytes(bitmap), title, newsId);                        
                        String log = " category updated:" + sectionId + ",newstitle=" + title;
                        DebugLog.debug();
                        bitmap.recycle();
                    }
                    else
                    {
                        String log = " category updated failed: can't decode icon for " + sectionId + ",path=" + iconPath;
                        DebugLog.debug();
                    }
                    String log = sectionId + " find head :" + title;
                    DebugLog.debug();
                    // This point is reached for the first downloaded icon whether or not it
                    // decoded. The temporary file is removed, and this row's id ends the search
                    // and is returned.
                    File iconFile = new File(iconPath);
                    if (iconFile.exists())
                        iconFile.delete();
                }
                else
                {
                    newsId = -1;
                }
                //没有找到带图标的新闻时，用第一条新闻的标题
                if ((newsId == -1) && (cursor.moveToFirst()))
                {
                    // Fallback head: the first row's id and title with no image; the method still
                    // returns -1 in this case.
                    int firstId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String firstTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    NewsDbHelper.updateChannelHead(sectionId, null, firstTitle, firstId);
                }
                // Sent with count 1 only when the caller asks for it. fetchChannel passes false,
                // so the listener sees fetchChannel's own onChannelLoaded instead.
                if (notifyListener && (listener != null))
                    listener.onChannelLoaded(sectionId, 1, true);
                // Sent every time the search finishes without an exception, carrying the section
                // id.
                Intent intent = new Intent("com.mx.garralia.action.news.db.changed");
                intent.putExtra("sectionId", sectionId);
                ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
                return newsId;
            }
        }
        catch (Exception e)
        {
            String log = "" + e.getMessage();
            DebugLog.error();            
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return -1;
    }

    /**
     * Builds one ChannelItem per channel that NewsDbHelper.getChannels returns, for the
     * ChannelLoadTask workers. The list comes from Collections.synchronizedList, which uses the
     * list itself as its lock; ChannelLoadTask locks that same object before removing items.
     * Unread counts are the stored ones, or NewsDbHelper.computeUnreadCounts results when recount
     * is true. On an exception, the items built so far are returned.
     */
    protected final List<ChannelItem> buildChannelList(boolean recount)
    {
        ArrayList<ChannelInfo> channels = null;
        List<ChannelItem> items = Collections.synchronizedList(new ArrayList<ChannelItem>());
        try
        {
            channels = NewsDbHelper.getChannels();
            HashMap<String,Integer> unreadCounts = null;
            if (!recount)
            {
                unreadCounts = NewsDbHelper.getUnreadCounts();
            }
            else
            {
            	unreadCounts = NewsDbHelper.computeUnreadCounts(channels);
            }
            
            String language = ReaderConfig.getLanguage();
            boolean needUpdateNewsCount;
            // The stored language defaults to the current one, so the first run counts as
            // unchanged. When the stored language differs, it is overwritten and
            // needUpdateNewsCount is set for this build only.
            String currentLang = PreferenceManager.getDefaultSharedPreferences(context).getString("languageChangeKey", language);
            if (currentLang.equals(language))
            needUpdateNewsCount = false;
            else
            {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("languageChangeKey", language).commit();
                needUpdateNewsCount = true;
            }
            
            Iterator<ChannelInfo> iterator = channels.iterator();
            while (iterator.hasNext())
            {
            
            	ChannelInfo info = iterator.next();
            	int position = ReaderConfig.getDefaultPosition();
            	int count = 0;
            	// Counts are looked up, and the RSS reset applied, only when the map is non-empty;
            	// a channel missing from the map gets 0.
            	if (unreadCounts != null && unreadCounts.size() > 0)
            	{
            		Object newsCount = unreadCounts.get(info.sectionId);
            		if (newsCount != null)
            		{
            			count = ((Integer)newsCount).intValue();
            		}
            		// After a language change, RSS channels start from an unread count of 0 while
            		// other channels keep theirs.
            		if (ReaderModeManager.isRssChannel(info.sectionId))
            		{
            			if (needUpdateNewsCount)	
            				count = 0;
            		}                  
            	}
            	ChannelItem channelItem = new ChannelItem();
            	channelItem.unreadCount = count;
            	// Every item gets the same default position, type "top" and enabled set to true;
            	// enabled reaches fetchChannel as updateHead.
            	channelItem.position = position;
            	channelItem.sectionId = info.sectionId;
            	channelItem.type = "top";
            	channelItem.enabled = true;
            	channelItem.title = info.title;
            	
            	items.add(channelItem);
            }

        }
        catch (Exception e)
        {
            e.getMessage();
            DebugLog.fatal();
        }

        return items;
    }
    
    public final void reloadChannels(){
        DebugLog.trace();
        // Uses the stored unread counts rather than recounting them.
        scheduleChannelLoad(buildChannelList(false));
    }  
    
    /**
     * Posts five ChannelLoadTask workers that all share this one list. Each worker removes items
     * from the list's head until it is empty, so each channel is loaded by one worker. The list
     * must use itself as its lock, as the one from buildChannelList does.
     */
    public final void scheduleChannelLoad(List<ChannelItem> items){
    	DebugLog.trace();
    	for (int k=0;k<5;k++)
    	{
    		String log = "i="+k+",size="+items.size();
    		DebugLog.trace();
    		MainThreadHandler.getInstance().post(new ChannelLoadTask(this, items));
    	}
    
    }
    /**
     * enabled arrives here as updateHead; these loads are not detailed and always notify
     * listeners.
     */
    public final int loadChannel(String sectionId, int position, int unreadCount, String type, boolean updateHead)
    {
        return fetchChannel(sectionId, position, unreadCount, type, updateHead, false, true);
    }
    
    /**
     * Downloads one page of news for a channel, stores the items not yet in the database and
     * returns how many were new. 0 means nothing new; -1 means a failed download or an exception.
     * RSS channels use their own URL and reply shape. When items are new and the type is "top",
     * the unread count grows by that number, cleanSection trims the channel, and with updateHead a
     * head is chosen among the first result rows.
     */
    public final int fetchChannel(String sectionId, int position, int unreadCount, String type, boolean updateHead, boolean detailed, boolean notifyListener){
        int result = -1;
        String infoType = ReaderConfig.getInfoType(context, detailed);
        int rssMode = 0;
        String channelUrl = ReaderConfig.CHANNEL_URL;
        String rssUrl = ReaderConfig.getDomain();
        if (ReaderModeManager.isRssChannel(sectionId))
        {        
            channelUrl = ReaderConfig.RSS_CHANNEL_URL;
            rssMode = 1;            
            channelUrl = ReaderModeManager.buildChannelUrl(channelUrl, sectionId, position, unreadCount, infoType, type);
        }
        else{
            channelUrl = ReaderModeManager.buildChannelUrl(channelUrl, sectionId, position, unreadCount, infoType, type);
        }    
        try
        {
            if ((notifyListener) && (listener != null))
                listener.onChannelLoading(sectionId);      
            String updateData = FileDownloader.downloadString(channelUrl);
            // From here, 0 means the download was attempted; the loop below adds one for each
            // inserted item.
            result = 0;
            if (updateData != null){
                
                ReaderStats.totalLength +=updateData.length();
                if (rssMode == 1)
                {
                    // An RSS reply is an object: section_id names the parent, title names the
                    // channel, and data holds the news array as a string.
                    JSONObject rssJson = new JSONObject(updateData);
                    String parentId = rssJson.getString("section_id");
                    updateData = rssJson.getString("data");
                    // When the reply names a parent that differs from the stored one, the channel
                    // row is replaced and its parent id is set.
                    if ((!TextUtils.isEmpty(parentId)) && (!parentId.equals(NewsDbHelper.getParentId(sectionId))))
                    {
                        String title = rssJson.getString("title");
                        ChannelInfo channelInfo = new ChannelInfo();
                        channelInfo.sectionId = sectionId;
                        channelInfo.parentId = parentId;
                        channelInfo.title = title;
                        NewsDbHelper.replaceChannel(sectionId, channelInfo);
                        NewsDbHelper.setParentId(sectionId, parentId);
                    }
                }
                
                JSONArray newsArray = new JSONArray(updateData);
                for (int i = 0; i < newsArray.length(); ++i){
                    JSONObject newsJson = newsArray.getJSONObject(i);
                    ReaderItem readerItem = new ReaderItem(newsJson, sectionId, infoType);
                    // Items of info type "2" have their info converted against the domain before
                    // they are stored.
                    if ("2".equals(infoType))
                        readerItem.info = ReaderModeManager.convertInfo(readerItem.info, rssUrl);
                        
                    // Two loads of one channel (the start's refresh and a page's) may run at once:
                    // the check and the insert go together, so neither stores an item twice.
                    synchronized (NewsDbHelper.class) {
                    if (!NewsDbHelper.newsExists(readerItem.id, readerItem.sectionId)){
                        NewsDbHelper.insertNews(readerItem);                   
                        result = result +1;
                    }else{
                        // An existing item stored with info type "1" is upgraded in place when
                        // this load fetched type "2"; other existing items are left alone.
                        if (("2".equals(infoType)) && ("1".equals(NewsDbHelper.getInfoType(readerItem.id, readerItem.sectionId))))
                        {
                            ContentValues values = new ContentValues();
                            values.put("info", readerItem.info);
                            values.put("info_type", infoType);
                            NewsDbHelper.updateNews(readerItem.id, sectionId, values);
                        }
                    }
                    }
                }
                
                String log = "channel_url=" + channelUrl + ",newcount=" + result + ",allcount=" + newsArray.length();
                DebugLog.trace();
                // Example: 4 new items on a "top" load with unread_count 2 make it 6. cleanSection
                // then trims the section and clamps that count, and with updateHead,
                // updateSectionHead looks at the first 4 rows.
                if ((result > 0) && ("top".equals(type)))
                {
                    // sqlEscapeString quotes the id, so the section id goes into the statement as
                    // a string literal.
                    NewsDbHelper.execSQL("UPDATE reader SET unread_count = unread_count + " + result + " WHERE section_id = " + DatabaseUtils.sqlEscapeString(sectionId));
                    getInstance(context).cleanSection(sectionId);
                    //是否需要更改频道的图标
                    if (updateHead)
                    	updateSectionHead(sectionId, result, false);
                }
            }else{
                String log = "channel_url=" + channelUrl + ",newcount=0,url.fail";
                DebugLog.trace();
                // The listener still gets onChannelLoaded with -1, and the broadcast below is
                // still sent.
                result = -1;
            }
            if ((notifyListener) && (listener != null))
                listener.onChannelLoaded(sectionId, result, true);
            if ((notifyListener) && (channelObserver != null))
                channelObserver.onRefresh();
            // Sent after a successful, empty or failed download, but not when an exception is
            // caught.
            Intent intent = new Intent("com.gau.go.golauncherex.gowidget.channel.loaded");
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
        
        }
        catch (Exception e){
            String log = "channel_url=" + channelUrl + ",loads news fails,flag=" + (listener != null);
            DebugLog.trace();
            // On an exception the listener gets count 0 with success false, while the method
            // returns -1.
            if ((notifyListener) && (listener != null))
                listener.onChannelLoaded(sectionId, 0, false);
            if ((notifyListener) && (channelObserver != null))
                channelObserver.onRefresh();
            log = "channel_url=" + channelUrl;
            DebugLog.trace();
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
    
    /**
     * Fetches the hot news item for this device and stores it if its channel exists with status 1.
     * It shows the item as a promotion unless it is already read, and reports the outcome on
     * actionLog. An empty reply reports status -1. The missing-section-id, shown and already-read
     * cases report status 1. Exceptions raised while parsing or showing are only logged.
     */
    public final void pushHotNews(ActionLog actionLog)
    {
        String language = ReaderConfig.getLanguage();
        String hotNewsUrl = ReaderConfig.HOT_NEWS_URL;
        String aid = CloudPreferences.getDeviceId();
        
        hotNewsUrl = hotNewsUrl.replace("%domain%", ReaderConfig.getDomain());
        hotNewsUrl = hotNewsUrl.replaceAll("%device_id%",aid);
        String realUrl = AppConfig.getInstance().buildUrl(hotNewsUrl);
        String log = "start fetch hot news url=" + realUrl;
        DebugLog.verbose();
        String content = FileDownloader.downloadString(realUrl);
        log = "hot news url=" + realUrl + ",content=" + content;
        DebugLog.verbose();
        if (TextUtils.isEmpty(content))
        {
        	actionLog.status = -1;
        	actionLog.message = "access server fail";
        	ActionLogManager.getInstance(context).report(actionLog);
        }
        else
        {
            try
            {
                String jsonData = actionLog.data;
                JSONObject json = new JSONObject(jsonData);
                // The session number comes from the push payload's "no" field and is 0 when the
                // field is absent.
                int sessionNo = json.optInt("no");
                ReaderItem readerItem = new ReaderItem(content, "1");
                if (TextUtils.isEmpty(readerItem.sectionId))
                {
                	actionLog.status = 1;
                	actionLog.message = "news don't have sectionid";
                	ActionLogManager.getInstance(context).report(actionLog);
                    return;
                }
                ChannelInfo info = NewsDbHelper.getChannel(readerItem.sectionId, language);
                // Inserted only when the channel row for this language exists with status 1 and
                // the item isn't stored yet; the promotion below doesn't depend on this.
                if ((info != null) && (info.status == 1) && (NewsDbHelper.getNews(readerItem.sectionId, readerItem.id) == null))
                {
                    NewsDbHelper.insertNews(readerItem);
                    log = "news added to db:" + readerItem.title;
                    DebugLog.verbose();
                }
                if (!ReadedNewsStore.getInstance().isReaded(readerItem))
                {
                    String newsUrl = ReaderModeManager.buildNewsUrl(readerItem.sectionId, readerItem.id, "hot");
                    Promotion promotion = new Promotion();
                    promotion.pushMsgId = actionLog.id;
                    promotion.id = sessionNo;
                    promotion.title = readerItem.title;
                    promotion.content = readerItem.summary;
                    promotion.url = newsUrl;
                    promotion.iconUrl = readerItem.icon;
                    promotion.handleType = 2;
                    promotion.source = "rss_push";
                    promotion.extra = readerItem.rawJson;
                    PromotionManager.getInstance(context).show(context, promotion);
                    actionLog.status = 1;
                    ActionLogManager.getInstance(context).report(actionLog);
                    // Added to ReadedNewsStore, the store that isReaded checks above, after the
                    // report is sent.
                    ReadedNewsStore.getInstance().addNews(readerItem);
                    ReadedNewsStore.getInstance().reset();
                }
                else
                {
                	actionLog.status = 1;
                	actionLog.message = "already readed";
                	ActionLogManager.getInstance(context).report(actionLog);
                   
                }
            }
            catch (Exception e){
                log = "" + e.getMessage();
                DebugLog.warn();
            }
        }
    }
    
    /**
     * Loads the icon from iconUrl and, when a drawable comes back, stores its bitmap bytes on the
     * channel row with this _id. Returns the drawable or null. It is static, so IconRefreshTask
     * calls it without the instance.
     */
    public static BitmapDrawable saveIconBitmap(int channelId, String iconUrl)
    {
        BitmapDrawable drawable = (BitmapDrawable)NetworkUtils.loadDrawable(iconUrl);
        if (drawable != null)
            NewsDbHelper.updateChannelIcon(channelId, NetworkUtils.bitmapToBytes(drawable.getBitmap()));
        return drawable;
    }
    
    /**
     * The same task object is posted each time; a call while a run is in progress does nothing.
     */
    public final void scheduleOfflineDownload(){
        if (!RssOfflineDownloadTask.isRunning())
        {
            DebugLog.debug();
            MainThreadHandler.getInstance().post(offlineTask);
        }
    }

    public final boolean isOfflineDownloading()
    {
        boolean downloading = false;
        if ((offlineTask != null) && (RssOfflineDownloadTask.isRunning()))
                downloading = true;
        
        return downloading;
    }
    
    /**
     * Trims a channel's stored news to the first 30 rows of queryChannelNews and removes the files
     * of the dropped rows. It then lowers the channel's unread_count to the number of rows left
     * whenever it exceeds that number. The "reader_bookmark" section skips the trimming but still
     * gets this adjustment.
     */
    public final void cleanSection(String sectionId){      
    	getInstance(context);
    	long starttime = System.currentTimeMillis();
    	if (!sectionId.equals("reader_bookmark"))
    	{
    		Cursor cursor = null;
    		int totaldeletelines=0;
    		int totaldeletefiles = 0;
    		try{
    			cursor = NewsDbHelper.queryChannelNews(sectionId);
    			//只保留最新的30条新闻
    			if (cursor.getCount() > 30)
    			{
    				// Position 29 is the 30th row, and its item_id is the cutoff for the delete
    				// below. Example: with 35 rows, rows 30 to 34 have their icon file and news
    				// image directory removed.
    				cursor.moveToPosition(29);
    				int iconPath = cursor.getColumnIndex("icon_path");
    				int itemid = cursor.getColumnIndex("item_id");
    				int dbindex = cursor.getInt(itemid);       		
    				while (cursor.moveToNext())
    				{    					
    					String path = cursor.getString(iconPath);
    					int id = cursor.getInt(itemid);
    					if (!TextUtils.isEmpty(path))
    					{
    						File file = new File(path);
    						if (file.exists())
    						{
    							file.delete();
    							totaldeletefiles++;
    							String log = ""+sectionId+" file deleted:"+file.getAbsolutePath();
    							DebugLog.trace();
    						}
    					}
    					else
    					{
    						String log = "news "+id+" doesn't have icon path record";
    						DebugLog.trace();
    					}
    					
    					String bp = ReaderModeManager.getNewsImageDir(sectionId, id);
    					File bpf = new File(bp);
    					FileUtils.deleteFile(bpf);
    					String log = "news detail images path "+bp+" deleted";
    					DebugLog.info();

    				}     			
    				// Deletes this section's rows whose item_id is below the 30th row's item_id.
    				totaldeletelines = NewsDbHelper.delete("reader_item", "item_id< "+dbindex+" AND section_id="+DatabaseUtils.sqlEscapeString(sectionId));
    			}
    			else{
    				String log = ""+sectionId+" don't need clean, records in database:"+cursor.getCount();
    				DebugLog.debug();
    			}
    			
    		}
    		catch (Exception e)
    		{
    			String log = ""+e.getMessage();
    			DebugLog.fatal();
    		}
    		finally{
    			long totaltime = System.currentTimeMillis()-starttime;
    			if (cursor != null)
    				cursor.close();
    			String log = ""+sectionId+" delete records:"+totaldeletelines+",files:"+totaldeletefiles+",time costs (ms):"+totaltime;
    			DebugLog.trace();
    		}		
    	}
    	//2.更新数据库   	
    	Cursor unreadCursor = NewsDbHelper.queryChannel(sectionId);
    	Cursor allCursor = NewsDbHelper.queryChannelNews(sectionId);
    	// Example: an unread_count of 40 with 30 rows left becomes 30; a count at or below the row
    	// count is kept.
    	if (unreadCursor != null && allCursor != null)
    	{
    		unreadCursor.moveToFirst();
    		int unreadCount = unreadCursor.getInt(unreadCursor.getColumnIndex("unread_count"));
    		int allCount = allCursor.getCount();
    		if (unreadCount > allCount)
    		{
    			ReaderModeManager.setUnreadCount(sectionId, allCount);
    		}
    		unreadCursor.close();
    		allCursor.close();
    	}
    
    }
}

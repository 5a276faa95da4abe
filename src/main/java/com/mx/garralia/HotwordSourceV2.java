/*
 * Supplies hotwords from a JSON document cached in memory and in a private app file. refresh hands
 * a HotwordFetchTask to MainThreadHandler, and that task downloads from buildUrl and writes the
 * caches. getItems parses the cache on demand and returns a new list ordered by weight. buildUrl
 * embeds the cached document's version, or -1 when there is no cache.
 */
package com.mx.garralia;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HotwordSourceV2 implements HotwordSource {
    
    /**
     * 国内的热词URL.
     */
    private String cnUrl;

    /**
     * 国外的热词URL.
     */
    private String comUrl;

    /**
     * File in the app's private files directory, read by readCache and written by
     * HotwordFetchTask.
     */
    String cacheFileName;
    
    /**
     * Last JSON text; null means not loaded yet, which makes readCache go to the file.
     */
    String cachedJson;
    /**
     * Parsed items kept between getItems calls; they are parsed again only while this is null or
     * empty.
     */
    private ArrayList<HotwordItem> items;
    
    final HotwordManager owner;
    
    String tag;
    private HotwordWeightComparator comparator;
        
    public HotwordSourceV2(HotwordManager t) {
        super();
        owner = t;
        cnUrl = "http://hotword-cn.example/trends/url_commend.php?channel=%1$s&country=%2$s&language=%3$s&version=%4$s";
        comUrl = "http://hotword-intl.example/trends/url_commend.php?channel=%1$s&country=%2$s&language=%3$s&version=%4$s";
        cacheFileName = "hotword_v2.con";
        items = null;
        tag = "HotwordSourceV2";
        comparator = new HotwordWeightComparator(this);
    }
    
    /**
     * Picks the first URL when AppConfig.language is exactly "zh" and the second otherwise. Both
     * fill channel, country, language and version in that order, for example version=-1 when no
     * cache exists.
     */
    public final String buildUrl() {
        String url;
        int version = readVersion();
        
        if (AppConfig.language.equals("zh")) {
            url = String.format(cnUrl, AppConfig.channelId, AppConfig.country,
                    AppConfig.language, version);
        } else {
            url = String.format(comUrl, AppConfig.channelId,
                    AppConfig.country, AppConfig.language, version);
        }
        return url;
    }

    @Override
    public final ArrayList<HotwordItem> getItems() {
        if(items == null || items.size() == 0) {
            items = parseJson(readCache());
        }            
        ArrayList<HotwordItem> items4Sort = null;
        Random random = null;
        // Returns null when there are no items; otherwise a fresh list, so the cached list's order
        // is never changed.
        if(items != null && items.size() != 0) {
            items4Sort = new ArrayList<HotwordItem>(items.size());
            
            ArrayList<HotwordItem> lowWeightItems = null;
            for(int i = 0; i < items.size(); i++) {
                HotwordItem item = items.get(i);
                // Items weighted zero or below get a new weight from -9999 to 0 on every call,
                // written into the shared item. That weight is still at most zero, so the same
                // items are reshuffled on each later call.
                if(item.weight <= 0) {
                    if(lowWeightItems == null) {
                        lowWeightItems = new ArrayList<HotwordItem>();
                        random = new Random();
                    }
                    item.weight = (int)-(((long)random.nextInt(10000)));
                    lowWeightItems.add(item);
                } else {
                    items4Sort.add(item);
                }
            }
            
            // Ascending order: positive weights 30, 5, 12 come out as 5, 12, 30.
            Collections.sort(items4Sort, comparator);
            if(lowWeightItems != null) {
                String randomMessage = "随机排列weight为0的" + lowWeightItems.size() + "项";
                DebugLog.info();
                // Sorting by the random weights shuffles the low items, and they are appended
                // after all positive ones.
                Collections.sort(lowWeightItems, comparator);
                items4Sort.addAll(lowWeightItems);
            }
            
            String countMessage = "热词个数:" + items.size();
            DebugLog.info();
        }
        return items4Sort;   
    }    

    @Override
    public final void refresh() {
        // Only schedules the download. Items already parsed stay as they are, because getItems
        // parses again only when its list is null or empty.
        MainThreadHandler.getInstance().post(new HotwordFetchTask(this));
    }

    
    
    /**
     * Returns null for empty text, for text that is not JSON, or when the content array is missing
     * or empty, and skips array entries that are not objects. Each entry's "link" goes into url
     * and link; a missing or non-numeric weight becomes 0, which puts the item in the random tail.
     */
    private ArrayList<HotwordItem> parseJson(String jsonStr) {

        JSONObject jsonObj = null;
        ArrayList<HotwordItem> itemList = null;
        HotwordItem item = null;

        if (HashUtils.isEmpty(jsonStr)) {
            DebugLog.info();
        } else {
            try {
                jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArr = jsonObj.optJSONArray("content");
                if (jsonArr == null || jsonArr.length() == 0) {
                    return null;
                }
                itemList = new ArrayList<HotwordItem>();
                
                for(int i = 0; i < jsonArr.length(); i++) {
                    jsonObj = jsonArr.optJSONObject(i);                
                    if (jsonObj != null) {
                        item = new HotwordItem();
                        item.title = jsonObj.optString("title");  
                        item.url = jsonObj.optString("link");
                        item.weight = jsonObj.optInt("weight", 0);
                        item.link = item.url;
                        itemList.add(item);
                    }              
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return itemList;
    }
    
    /**
     * Reads the file only while cachedJson is null, collecting it in 16-byte chunks and decoding
     * it as UTF-8. A missing or unreadable file leaves cachedJson null, so the next call tries the
     * file again.
     */
    private String readCache() {

        FileInputStream fi = null;
        ByteArrayOutputStream byteOut = null;

        if (cachedJson == null) {
            try {
                fi = owner.context.openFileInput(cacheFileName);
                byteOut = new ByteArrayOutputStream();
                byte[] buff = new byte[16];
                int len = 0;
                while ((len = fi.read(buff)) != -1) {
                    byteOut.write(buff, 0, len);
                }
                cachedJson = new String(byteOut.toByteArray(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                cachedJson = null;
            } finally {
                try {
                    if (byteOut != null)
                        byteOut.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    if (fi != null)
                        fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedJson;
    }
    
    /**
     * Reads the top-level version from the cached document. It returns -1 when there is no cache,
     * when the text is not JSON, or when the key is missing or not numeric.
     */
    private int readVersion() {

        String jsonStr = readCache();
        int version = -1;
        JSONObject jsonObj = null;
        if (!HashUtils.isEmpty(jsonStr)) {
            try {
                jsonObj = new JSONObject(jsonStr);
                version = jsonObj.optInt("version", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return version;

    }
    
}

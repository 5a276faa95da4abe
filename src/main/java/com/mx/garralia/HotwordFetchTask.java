/*
 * Downloads hotword JSON for a HotwordSourceV2 and caches it. The URL comes from the source's
 * buildUrl. The response is parsed only to check that it is a non-empty object; the raw text is
 * then stored in the source's cachedJson and in its cache file, where later readCache calls find
 * it.
 */
package com.mx.garralia;

import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

final class HotwordFetchTask implements Runnable {
    
    final HotwordSourceV2 owner;
    
    HotwordFetchTask(HotwordSourceV2 source) {
        super();
        owner = source;
    }

    /* (not Java doc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        
        String url = owner.buildUrl();
        HttpClient3 httpClient = new HttpClient3();
        
        try {
            String requestMessage = "请求热词url:" + url;
            DebugLog.debug();
            String jsonStr = httpClient.get(url, 0);
            String resultMessage = "热词返回结果:" + jsonStr;
            DebugLog.debug();
            
            // When the response has more than one char and its first char has code 65279, that
            // char is dropped before parsing.
            if(jsonStr != null
                    && jsonStr.length() > 1
                    && jsonStr.charAt(0) == 65279) {
                jsonStr = jsonStr.substring(1);
            }
            
        
            JSONObject jsonObj = new JSONObject(jsonStr);
            // An empty object such as {} leaves both the memory and the file cache as they were.
            if(jsonObj.length() == 0) {
                return;
            }
            
            // The source's cache file is located through the owning manager's context, in the
            // app's private files directory.
            File cacheFile = owner.owner.context.getFileStreamPath(owner.cacheFileName);
            owner.cachedJson = jsonStr;
            FileUtils.saveToFile(jsonStr, cacheFile.getAbsolutePath());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Exposes device and app facts, plus a few browser actions, to page JavaScript through its
 * @JavascriptInterface methods. The getters read static AppConfig fields or BrowserPreferences
 * directly. The action methods share a page to WeChat, add a launcher shortcut, or fetch and
 * install a web app. The WebView passed to setWebView is used only to snapshot the page for a
 * timeline share, and when it is null the share goes out without an image. Launcher shortcuts are
 * recorded in a semicolon-joined preference string, so a URL already listed is skipped.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.addons.AddonLoader;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.clientviews.DesktopAPPClientView;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.navigation.QuickDialItemData;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.webutil.WeChatShare;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;
import com.mx.garralia.util.MiscUtils;

import java.util.Map;
import com.mx.garralia.R;

public class JsObjMxBrowser implements JsInterface.JsObject {

    Context mContext = null;
    private WebView mWebView = null;

    public JsObjMxBrowser(Context c) {
        mContext = c;
    }
    
    public void setWebView(WebView webview) {
        mWebView = webview;
    }

    @Override
    public String getObjectName() {
        return "mmbrowser";
    }

    @JavascriptInterface
    public String getDeviceId() {
        return AppConfig.deviceId;
    }

    @JavascriptInterface
    public String getMxLang() {
        return AppConfig.language;
    }
    
    @JavascriptInterface
    public String getLanguage(){
    	return AppConfig.language;
    }

    @JavascriptInterface
    public String getChannelId() {
        return AppConfig.channelId;
    }

    @JavascriptInterface
    public String getAndroidId() {
        return AppConfig.androidId;
    }
    
    @JavascriptInterface
    public String getDeviceType() {
        return AppConfig.deviceType;
    }

    @JavascriptInterface
    public String getCountry() {
        return AppConfig.country;
    }

    @JavascriptInterface
    public String getSysReleaseVersion() {
        return  AppConfig.sysReleaseVersion;
    }
    
    @JavascriptInterface
    public boolean isAutoLoadImage() {
        return BrowserPreferences.getInstance().autoLoadImage;
    }
    
    @JavascriptInterface
    public String getEncodedDeviceCloudId() {
        // Starts as the empty string so that scripts receive "" rather than an exception when
        // encoding the cloud id throws.
        String id = "";
        try {
            id = NetworkUtils.encode(AppConfig.getDeviceCloudId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
    
    @JavascriptInterface
    public boolean isSupportTimeLine() {
        return  AppConfig.wechatTimelineSupported;
    }
    
    @JavascriptInterface
    public void shareToWXTimeLine(String title, String url) {
        
        if (mWebView != null) {
            // The drawing cache must be enabled and built before getDrawingCache can return a
            // bitmap, and it is disabled again once the share has been handed off.
            mWebView.setDrawingCacheEnabled(true);
            mWebView.buildDrawingCache();
            Bitmap snapshot = mWebView.getDrawingCache();
            // The app icon stands in whenever the cache yields no bitmap, so the share still
            // carries a thumbnail.
            if (snapshot == null)
                snapshot = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
            // Called only for its effect, since its return value is dropped before the static
            // share call.
            WeChatShare.getInstance(mContext);
            WeChatShare.shareWebpage(title, url, snapshot);
            mWebView.setDrawingCacheEnabled(false);
        }else {
            WeChatShare.getInstance(mContext);
            WeChatShare.shareWebpage(title, url, null);
        }
        
    }
    
    @JavascriptInterface
    public void shareToAll(String url) {
        NetworkUtils.share(mContext, url);
    }
    
    @JavascriptInterface
    public void addLauncherShortcut(final String title,final String url,final String imgUrl) {
        // A null or empty URL cannot match anything, so nothing is posted.
        if (TextUtils.isEmpty(url)) 
            return;
        String message = "title="+title+",url="+url+",iconUrl="+imgUrl;
        DebugLog.logInfo();
        // JavaScript interface calls arrive on a WebView background thread, so the lookup and the
        // shortcut creation are moved onto the main-thread handler.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final String shortcuts = BrowserPreferences.getInstance().getString("launcher_shortcut_list", "");
                // After the first add, the stored string grows from "" to ";a/x" and then to
                // ";a/x;b/y". The leading empty element never equals the URL because an empty URL
                // returned earlier.
                String[] shortcutArray = shortcuts.split(";");
                for(String shortcut : shortcutArray) {
                    if (url.equals(shortcut)) {
                        String message = "url has already been added before!!! Ingore this time.url="+url;
                        DebugLog.logInfo();
                        return;
                    }
                }
                
                // A shortcut is allowed only when the URL's host matches the host of some quick
                // dial entry, compared without regard to case.
                final String host = Uri.parse(url).getHost();
                Map<Integer, QuickDialItemData> quickdials = QuickDialDao.getQuickDialsWithCarousel(AppConfig.getQuickDialOwner());
                for(Map.Entry<Integer, QuickDialItemData> quickdial:quickdials.entrySet()) {
                    String host1 = Uri.parse(quickdial.getValue().url).getHost();
                    if (host1.equalsIgnoreCase(host)) {
                        
                        Bitmap bmp = NetworkUtils.downloadBitmap(imgUrl);
                        // If the icon download fails, the loop moves on and tries the download
                        // again for any later quick dial that has the same host.
                        if (bmp != null) {
                            NetworkUtils.addShortcut(mContext, MxBrowserActivity.class.getName(), url, title, bmp);
                            BrowserPreferences.getInstance().putString("launcher_shortcut_list", shortcuts+";"+url);
                            String message = "shortcut added.url="+url;
                            DebugLog.logInfo();
                            return;
                        }
                    }
                }
                // Reached when no quick dial host matched, or when every matching attempt failed
                // to download the icon.
                String message = "url is not in quickdial or icon download failed,add launcher icon failed.url="+url;
                DebugLog.logInfo();
            }
        });
    }

    @JavascriptInterface
    public void installWebApp(String url) {
        // Only the app centre's server hands out web apps; any other page's archive is refused.
        if (!Uri.parse(DesktopAPPClientView.APP_CENTER_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
            return;
        }
        // Hashing the URL gives a stable file name, so installing the same URL again writes to the
        // same path.
        String fileName = HashUtils.hash(url);
        String filePath = AddonLoader.getWebAppFolder() + fileName;
        FileDownloader.download(url, filePath, null);

        // The archive is unpacked in place only after the download call returns.
        MiscUtils.unzip(filePath);

        // Reloading after the unzip lets the add-on manager pick up the newly unpacked web app.
        AddonManager.getInstance().reload();
        DebugLog.logDebug();
        Toast.makeText(mContext, "webapp installed", Toast.LENGTH_LONG).show();
    }
}

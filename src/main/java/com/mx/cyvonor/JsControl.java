/*
 * Chooses the script to inject into a WebView by URL. The feedback page gets a generated
 * javascript: URL that fills its form fields with app and device values, and other pages get named
 * scripts from JsInterface picked by host type and SDK level. One lazily created instance is
 * shared, and init must supply a Context before the feedback script is built, because the script
 * reads the package name from it.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.webutil.FileDownloader;

import java.net.MalformedURLException;
import java.net.URL;

public class JsControl {

    private static JsControl mJsControl = null;
    private Context mContext = null;

    private JsControl() {

    }

    public static JsControl getInstance() {
        if (mJsControl == null) {
            mJsControl = new JsControl();
        }
        return mJsControl;
    }

    public void init(Context c) {
        mContext = c;
    }

    public void injectJsWithUrl(WebView webView, String url) {
        // The match is by prefix, so any URL beginning with AppConfig.feedbackUrl counts as the
        // feedback page.
        if (url.startsWith(AppConfig.feedbackUrl)) {
            webView.loadUrl(getJs4FeedBackPage());
        } else {
            try {
                // Mobile hosts get readmobile and other hosts get readpc, each placed between
                // readutils and readdetect. When the host is not mobile and AppConfig.sdkVersion
                // is 13 or lower, nothing is injected.
                if (FileDownloader.isMobileHost(new URL(url).getHost())) {
                    JsInterface.getInstance().runJsCodeWithName(webView, "readutils");
                    JsInterface.getInstance().runJsCodeWithName(webView, "readmobile");
                    JsInterface.getInstance().runJsCodeWithName(webView, "readdetect");
                }else if(AppConfig.sdkVersion>13){
                	JsInterface.getInstance().runJsCodeWithName(webView, "readutils");
                	JsInterface.getInstance().runJsCodeWithName(webView, "readpc");
                    JsInterface.getInstance().runJsCodeWithName(webView, "readdetect");
                }
            } catch (MalformedURLException e) {
                // A URL that fails to parse, or any other exception, is only printed, and the page
                // is left without injected script.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getJs4FeedBackPage() {
        String sdk = String.valueOf(AppConfig.sdkVersion);
        String pkgName = mContext.getPackageName();
        String deviceId = AppConfig.deviceId;
        StringBuilder buf = new StringBuilder();

        buf.append("javascript:");
        // Wrapping the code in an immediately invoked function keeps the variable a local instead
        // of making it a page global.
        buf.append("(function (){");

        buf.append("var a = document.getElementById('app_name');");
        buf.append("a.value = '3';");

        buf.append("a = document.getElementById('sdk');");
        buf.append("a.value = '").append(sdk).append("';");

        buf.append("a = document.getElementById('device_model');");
        buf.append("a.value = '").append(AppConfig.deviceModel).append("';");
        
        buf.append("a = document.getElementById('deviceid');");
        buf.append("a.value = '").append(deviceId).append("';");
        
        buf.append("a = document.getElementById('channelid');");
        buf.append("a.value = '").append(AppConfig.channelId).append("';");

        buf.append("a = document.getElementById('package_name');");
        buf.append("a.value = '").append(pkgName).append("';");

        buf.append("a = document.getElementById('version_code');");
        buf.append("a.value = '").append(AppConfig.versionCode).append("';");

        buf.append("a = document.getElementById('version_name');");
        buf.append("a.value = '").append(AppConfig.versionName).append("';");

        buf.append("a = document.getElementById('revision_svn');");
        buf.append("a.value = '").append(AppConfig.svnRevision).append("';");

        buf.append("})();");
        return buf.toString();
    }
}

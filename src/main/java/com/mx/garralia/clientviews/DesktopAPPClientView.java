package com.mx.garralia.clientviews;

import android.webkit.WebView;

import com.mx.braretro.MxActivity;
import com.mx.cyvonor.JsInterface;
import com.mx.cyvonor.JsObjAppcenter;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.webutil.NetworkUtils;

import org.json.JSONObject;

/**
 * mx://apps, the web app centre (a quick dial tile opens it): the apps server's page of web apps.
 * The page hands the app the user picks ({"appname", "url"}) to the MXJSObject script object
 * (JsObjAppcenter), and the app joins the home page's quick dials.
 */
public class DesktopAPPClientView extends MxBrowserClientView implements JsObjAppcenter.ResultListener {

    public static final String APP_CENTER_URL = "https://apps.example/webapp/appcenter.html";

    private final WebView webView;

    public DesktopAPPClientView(MxActivity<?> activity, TabListener listener) {
        super(activity, listener);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        JsInterface.getInstance().installJsObject(webView, "MXJSObject");
        ((JsObjAppcenter) JsInterface.getInstance().getJsObject("MXJSObject")).setResultListener(this);
        addView(webView);
    }

    @Override
    protected void doLoadUrl(String url) {
        webView.loadUrl(NetworkUtils.resolveServerUrl(APP_CENTER_URL));
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.app_center_title);
    }

    @Override
    public void showResult(JSONObject app) {
        QuickDialDao.addQuickDialInBackground(getActivity(), app.optString("appname"), app.optString("url"));
    }
}

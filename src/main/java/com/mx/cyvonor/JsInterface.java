/*
 * Process-wide registry, reached through getInstance, that maps names to Java objects exposed to
 * pages or to scripts run in them. init must supply a Context before registerJsObject(String) is
 * called, because each LocalJsCode keeps the context that is current when it is registered.
 * installJsObject adds a registered entry to a WebView under the same name. runJsCodeWithName
 * loads a JsCode entry's script as a javascript: URL. Names that are not registered, or that are
 * of the wrong kind, are ignored. Registering a name again replaces the earlier entry.
 */
package com.mx.cyvonor;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.webutil.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Registry of the objects and scripts pages can use: a Java object is installed into a WebView
 * under its name, and a script (assets js/<name>.js) is run in the page by its name.
 */
public final class JsInterface {

    /**
     * A Java object that pages call under its name.
     */
    public interface JsObject {
        String getObjectName();
    }

    /**
     * A script that runs in the page, known by its name.
     */
    public interface JsCode {
        String getObjectName();

        String getJsCode();
    }

    /**
     * A script read from the app's assets on its first use and kept from then on.
     */
    public static class LocalJsCode implements JsCode {

        String mJsName = null;
        String mJsCode = null;
        Context context = null;

        public LocalJsCode(String name, Context context) {
            mJsName = name;
            this.context = context;
        }

        @Override
        public String getObjectName() {
            return mJsName;
        }

        @Override
        public String getJsCode() {
            // The first call reads the asset and caches the result; later calls reuse the cached
            // string.
            if (mJsCode == null) {
                // The javascript: prefix makes WebView.loadUrl run the text in the current page.
                mJsCode = "javascript:" + getFromAssets("js/" + mJsName + ".js");
            }
            return mJsCode;
        }

        private int getRawId(String name) {
            // Looks up a raw resource by name in this package; getIdentifier gives 0 when no such
            // resource exists.
            int idOnRes = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            return idOnRes;
        }

        private String getFromAssets(String name) {
            String html = null;
            // Any failure while opening or reading the asset is printed, and the method then
            // returns null.
            try {
                InputStream in = context.getAssets().open(name);
                html = NetworkUtils.readStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return html;
        }

        private String getFromRaw(int id) {
            StringBuffer Result = null;
            try {
                InputStream is = context.getResources().openRawResource(id);
                InputStreamReader inputReader = new InputStreamReader(is);
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                Result = new StringBuffer();
                // Lines are joined without their line breaks.
                while ((line = bufReader.readLine()) != null) {
                    Result.append(line);
                }
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Result.toString();
        } 
    }

    /**
     * Created on demand by the synchronized getInstance.
     */
    private static JsInterface instance = null;

    private Context context;

    /**
     * Holds both JsObject and LocalJsCode entries, keyed by their object names; the map itself is
     * not synchronized.
     */
    private final HashMap<String, Object> objects = new HashMap<String, Object>();

    public static synchronized JsInterface getInstance() {
        if (instance == null) {
            instance = new JsInterface();
        }
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
    }

    /**
     * Registers the script assets js/<name>.js under its name.
     */
    public final void registerJsObject(String name) {
        registerJsObject(new LocalJsCode(name, context));
    }

    public final void registerJsObject(JsObject object) {
        objects.put(object.getObjectName(), object);
    }

    /**
     * Overload for scripts; runJsCodeWithName later looks for JsCode entries like this one.
     */
    public final void registerJsObject(LocalJsCode code) {
        objects.put(code.getObjectName(), code);
    }

    public final Object getJsObject(String name) {
        return objects.get(name);
    }

    public final void installJsObject(WebView view, String name) {
        Object object = objects.get(name);
        if (object != null) {
            // The registry key, not getObjectName, becomes the page-side name; the two match for
            // entries added through the register methods.
            view.addJavascriptInterface(object, name);
        }
    }

    public final void runJsCodeWithName(WebView view, String name) {
        Object object = objects.get(name);
        // JsObject entries are skipped here; only script entries run.
        if (object instanceof JsCode) {
            view.loadUrl(((JsCode) object).getJsCode());
        }
    }
}

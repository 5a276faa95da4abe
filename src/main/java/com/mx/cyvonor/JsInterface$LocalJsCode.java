package com.mx.cyvonor;

import android.content.Context;

import com.mx.garralia.webutil.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsInterface$LocalJsCode implements JsInterface$JsCode {

    String mJsName = null;
    String mJsCode = null;
    Context context = null;

    public JsInterface$LocalJsCode(String name, Context context) {
        mJsName = name;
        this.context = context;
    }

    @Override
    public String getObjectName() {
        return mJsName;
    }

    @Override
    public String getJsCode() {
        if (mJsCode == null) {
            mJsCode = "javascript:" + getFromAssets("js/" + mJsName + ".js");
        }
        return mJsCode;
    }

    private int getRawId(String name) {
        int idOnRes = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        return idOnRes;
    }

    private String getFromAssets(String name) {
        String html = null;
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

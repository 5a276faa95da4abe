/*
 * Stand-in for the ad exchange SDK (an ad service, not rebuilt): no ad is fetched, so the frame
 * it is given stays empty.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

    public ExchangeViewManager(Context context, ExchangeDataService service) {
    }

    /**
     * Does nothing here; the real SDK adds an ad view.
     */
    public void addView(int style, ViewGroup frame) {
    }
}

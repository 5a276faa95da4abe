/*
 * Inflates the exchange ad layout without attaching it to the parent and sets the exchange SDK's
 * static BROWSER_GRADUAL_BACK flag. It then fills the inner frame through an ExchangeViewManager
 * bound to a data service for one slot id. The inflated root is returned, and the caller adds it
 * to the view tree.
 */
package com.mx.garralia.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mx.garralia.R;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public final class ExchangeAdFactory {
    public static View createAdView(Context context, ViewGroup parent) {
        // Passing false uses the parent only for layout parameters, so nothing is attached here.
        ViewGroup exchangeParent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.exchange_layout, parent, false);
        // The flag is a static field, so setting it affects exchange code everywhere in the
        // process, not only this view.
        ExchangeConstants.BROWSER_GRADUAL_BACK = true;
        View viewFrame = exchangeParent.findViewById(R.id.exchange_adview_frame);
        ExchangeDataService exchangeDataService = new ExchangeDataService("YOUR_EXCHANGE_SLOT_ID");
        ExchangeViewManager exchangeViewManager = new ExchangeViewManager(context, exchangeDataService);
        exchangeViewManager.addView(7, (ViewGroup) viewFrame);
        return exchangeParent;
    }

    /**
     * Domains whose quick dial cells carry the exchange's union wall (HomeAdapter).
     */
    public static final String[] UNION_WALL_DOMAINS = {"taobao.com"};
}

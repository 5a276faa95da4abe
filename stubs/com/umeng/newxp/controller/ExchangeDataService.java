/*
 * Stand-in for the ad exchange SDK (an ad service, not rebuilt): the ad slot the app names.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {

    final String slotId;

    public ExchangeDataService(String slotId) {
        this.slotId = slotId;
    }
}

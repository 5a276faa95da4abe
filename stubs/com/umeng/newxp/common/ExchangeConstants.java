/*
 * Stand-in for the ad exchange SDK (an ad service, not rebuilt): the flag the app sets.
 */
package com.umeng.newxp.common;

public final class ExchangeConstants {

    public static boolean BROWSER_GRADUAL_BACK;

    private ExchangeConstants() {
    }
}

/*
 * Process-wide mutable ad settings read by other classes; SelfAdView checks dataModulePresent
 * before sending show and click tracking events.
 */
package com.ew.sdk.adboost;

public class AdConfig2 {

    public static boolean pushEnabled = true;

    public static boolean openedFromPush = false;

    public static boolean dataModulePresent = false;

    public static String currencyName = "coins";

    public static String userId;
    public static String channelId;

    public static boolean offerShowsCoins = true;

    public static float coinCurrency = 1;
}

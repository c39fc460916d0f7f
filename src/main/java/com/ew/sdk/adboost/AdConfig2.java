package com.ew.sdk.adboost;

/**
 * Global mutable settings read by the ad code; changes apply to all instances.
 */
public class AdConfig2 {

    public static boolean autoLoadEnabled = true;

    public static boolean testMode = false;

    public static boolean debugEnabled = false;

    public static String currencyName = "coins";

    public static String userId;
    public static String channelId;

    public static boolean soundEnabled = true;

    /**
     * Scale factor, 1 meaning unscaled.
     */
    public static float scale = 1;
}

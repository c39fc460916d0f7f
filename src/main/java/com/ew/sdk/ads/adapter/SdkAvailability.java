/*
 * Reports whether the SDK behind a network key is packaged in the app by probing one of its
 * classes with Class.forName. Each SDK's answer is cached in a static int: 0 means not yet probed,
 * 1 present and -1 absent, so later calls reuse the first answer. Case labels that share a block
 * also share one probe and one cached answer. Keys with no case are reported as unavailable.
 */
package com.ew.sdk.ads.adapter;

public class SdkAvailability {
    /**
     * String.hashCode of that key, computed once when the class is initialised.
     */
    public static final int FINE_ADBOOST_HASH = "fineadboost".hashCode();

    /**
     * Each cache starts at 0, and its case block below writes 1 or -1 on its first run.
     */
    public static int inneractiveState = 0;
    private static int adBoostState = 0;
    private static int taskState = 0;
    private static int dataState = 0;
    private static int admobState = 0;
    private static int facebookState = 0;
    private static int fbBiddingState = 0;
    private static int vungleState = 0;
    private static int unityAdsState = 0;
    private static int applovinState = 0;
    private static int appnextState = 0;
    private static int adColonyState = 0;
    private static int ironSourceState = 0;
    private static int mobvistaState = 0;
    private static int tapjoyState = 0;
    private static int chartboostState = 0;
    private static int inMobiState = 0;
    private static int upLtvState = 0;

    /**
     * The key must be non-null, because switching on a null String throws NullPointerException.
     * Keys match exactly and case-sensitively, and a key with no case leaves result false.
     */
    public static boolean isSdkAvailable(String sdk) {
        boolean result = false;
        switch (sdk) {
            case "fineadboost":
                if (adBoostState == 0) {
                    adBoostState = classExists("com.ew.sdk.adboost.SelfAgent") ? 1 : -1;
                }
                result = adBoostState == 1;
                break;
            case "fine_task":
                if (taskState == 0) {
                    taskState = classExists("com.ew.sdk.task.TaskAgent") ? 1 : -1;
                }
                result = taskState == 1;
                break;
            case "fine_data":
                if (dataState == 0) {
                    dataState = classExists("com.ew.sdk.data.DataAgent") ? 1 : -1;
                }
                result = dataState == 1;
                break;
            case "admob":
            case "adnative":
                // Labels stacked above one block, as here, are aliases that share this probe and
                // this cached state.
                if (admobState == 0) {
                    admobState = classExists("com.google.android.gms.ads.AdActivity") ? 1 : -1;
                }
                result = admobState == 1;
                break;
            case "facebook":
            case "fbnative":
                if (facebookState == 0) {
                    facebookState = classExists("com.facebook.ads.Ad") ? 1 : -1;
                }
                result = facebookState == 1;
                break;
            case "fbidding":
                if (fbBiddingState == 0) {
                    // The bidding key needs both the base SDK class and the bidding request class;
                    // if either is missing, the cached answer is -1.
                    if (classExists("com.facebook.ads.Ad")
                            && classExists("com.facebook.bidding.FBAdBidRequest")) {
                        fbBiddingState = 1;
                    } else {
                        fbBiddingState = -1;
                    }
                }
                result = fbBiddingState == 1;
                break;
            case "applovin":
            case "alnative":
                if (applovinState == 0) {
                    applovinState = classExists("com.applovin.sdk.AppLovinSdk") ? 1 : -1;
                }
                result = applovinState == 1;
                break;
            case "nvungle":
            case "vungle":
                if (vungleState == 0) {
                    vungleState = classExists("com.vungle.warren.Vungle") ? 1 : -1;
                }
                result = vungleState == 1;
                break;
            case "unityads":
                if (unityAdsState == 0) {
                    unityAdsState = classExists("com.unity3d.ads.UnityAds") ? 1 : -1;
                }
                result = unityAdsState == 1;
                break;
            case "appnext":
                if (appnextState == 0) {
                    appnextState = classExists("com.appnext.ads.interstitial.Interstitial") ? 1 : -1;
                }
                result = appnextState == 1;
                break;
            case "annative":
                if (appnextState == 0) {
                    appnextState = classExists("com.appnext.appnextsdk.API.AppnextAPI") ? 1 : -1;
                }
                result = appnextState == 1;
                break;
            case "adcolony":
                if (adColonyState == 0) {
                    adColonyState = classExists("com.adcolony.sdk.AdColony") ? 1 : -1;
                }
                result = adColonyState == 1;
                break;
            case "ironsrc":
                if (ironSourceState == 0) {
                    ironSourceState = classExists("com.ironsource.mediationsdk.model.Placement") ? 1 : -1;
                }
                result = ironSourceState == 1;
                break;
            case "mobvista":
                if (mobvistaState == 0) {
                    mobvistaState = classExists("com.mintegral.msdk.MIntegralConstans") ? 1 : -1;
                }
                result = mobvistaState == 1;
                break;
            case "tapjoy":
                if (tapjoyState == 0) {
                    tapjoyState = classExists("com.tapjoy.Tapjoy") ? 1 : -1;
                }
                result = tapjoyState == 1;
                break;
            case "inneractive":
                if (inneractiveState == 0) {
                    inneractiveState = classExists("com.fyber.inneractive.sdk.external.InneractiveAdSpotManager") ? 1 : -1;
                }
                result = inneractiveState == 1;
                break;
            case "chartboost":
                if (chartboostState == 0) {
                    chartboostState = classExists("com.chartboost.sdk.Chartboost") ? 1 : -1;
                }
                result = chartboostState == 1;
                break;
            case "inmobi":
                if (inMobiState == 0) {
                    inMobiState = classExists("com.inmobi.sdk.InMobiSdk") ? 1 : -1;
                }
                result = inMobiState == 1;
                break;
            case "upltv":
                if (upLtvState == 0) {
                    upLtvState = classExists("com.up.ads.UPAdsSdk") ? 1 : -1;
                }
                result = upLtvState == 1;
                break;
        }
        return result;
    }

    /**
     * Class.forName loads and initialises the named class, so a present class runs its static
     * initialisers here. Only ClassNotFoundException maps to false; linkage or initialisation
     * errors propagate to the caller.
     */
    private static boolean classExists(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}

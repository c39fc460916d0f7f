/*
 * Holds the process-wide IronSource demand-only setup and the helpers that map ad ids to cached ad
 * data. initSdk registers one listener per ad unit, then initializes both interstitial and
 * rewarded video with the app key from AdConfig2. The lifecycle forwarders act only once
 * initialized is true. getInstanceId and getAdData work as a chain: the ad id gives the instance
 * id, and the instance id plus the ad type gives the cache key.
 */
package com.ew.sdk.nads.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.plugin.AppContext2;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

public class IronSourceManager {
    /**
     * Both adapters read this flag to decide whether loadAd must call initSdk first.
     */
    public static boolean initialized;

    public static void initSdk() {
        if (initialized) {
            return;
        }
        String appKey = AdConfig2.getInstance().ironSourceAppKey;
        // Without an app key nothing is initialized and the flag stays false, so each later load
        // tries again.
        if (TextUtils.isEmpty(appKey)) return;

        if (EwLog.isDebug()) EwLog.debug("NGAds_IronSourceSDK_Start init!");
        // Set before the SDK calls so repeated calls return at the check above; the catch resets
        // it.
        initialized = true;
        try {
            // Listeners are registered before initISDemandOnly so the SDK has a receiver for
            // callbacks once initialized.
            IronSource.setISDemandOnlyRewardedVideoListener(createRewardedVideoListener());
            IronSource.setISDemandOnlyInterstitialListener(createInterstitialListener());
            IronSource.initISDemandOnly(AppContext2.context, appKey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        } catch (Exception e) {
            // Resetting the flag lets the next adapter load call initSdk again.
            initialized = false;
            EwLog.warn("NGAds_IronSourceSDK_init failed!");
        }
    }

    private static ISDemandOnlyRewardedVideoListener createRewardedVideoListener() {
        return new RewardedVideoListener();
    }

    private static ISDemandOnlyInterstitialListener createInterstitialListener() {
        return new InterstitialListener();
    }


    public static void onResume(Activity activity) {
        try {
            if (initialized) {
                IronSource.onResume(activity);
            }
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    public static void onPause(Activity activity) {
        try {
            if (initialized) {
                IronSource.onPause(activity);
            }
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    // The instance id is the second '_'-separated part of the ad id
    protected static String getInstanceId(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        String[] ids = adId.split("_");
        // For "a_12_b" the split gives ["a","12","b"] and the method returns "12". For "a" or "a_"
        // it yields one element and returns null.
        return ids.length >= 2 ? ids[1] : null;
    }

    protected static AdBase getAdData(String adType, String instanceId) {
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_IronsrcSdk_getAdData_instanceId: " + instanceId);
        }
        if (!TextUtils.isEmpty(instanceId)) {
            // Instance "12" with type "video" looks up "ironsrc12video".hashCode().
            return AdConfig2.getInstance().adCache.get(("ironsrc" + instanceId + adType).hashCode());
        }
        return null;
    }
}

/*
 * Drives IronSource demand-only interstitials for the single ad this adapter holds. The instance
 * id comes from the ad's adId through IronSourceManager.getInstanceId, and each SDK call falls
 * back to instance "0" when no id can be derived. loadAd initializes the SDK lazily and only
 * starts the load; success or failure arrives later through InterstitialListener. When the SDK
 * reports readiness, isReady swaps ad for the cached AdBase, and showAd then stamps the page on it
 * before showing.
 */
package com.ew.sdk.nads.ironsource;

import android.text.TextUtils;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.InterstitialAdapter;
import com.ironsource.mediationsdk.IronSource;

public class IronSourceInterstitialAd extends InterstitialAdapter {
    @Override
    public void loadAd() {
        try {
            // initSdk returns early without an app key and leaves initialized false, but the load
            // request below is still made.
            if (!IronSourceManager.initialized)IronSourceManager.initSdk();
            final String insId = IronSourceManager.getInstanceId(((AdBase) ad).adId);
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_Ironsrc_interstitial_loadAd_instanceId: " + insId);
            }
            if (!TextUtils.isEmpty(insId)) {
                IronSource.loadISDemandOnlyInterstitial(insId);
            } else {
                if (EwLog.isDebug()) {
                    EwLog.warn("IronSource Interstitial loadAd: instanceId is null, will use default instanceId 0");
                }
                IronSource.loadISDemandOnlyInterstitial("0");
            }
            // Reported only after the load request returns; if anything above throws, the catch
            // runs instead and no load start is reported.
            listener.onAdLoadStart(ad);
        } catch (Exception e) {
            // Clears loading so the adapter is not left marked as loading after a failed request.
            loading = false;
            EwLog.error("IronSource interstitial loadAd error", e);
        }
    }

    @Override
    public boolean isReady(String placement) {
        try {
            final String insId = IronSourceManager.getInstanceId(((AdBase) ad).adId);
            boolean ready = false;
            if (!TextUtils.isEmpty(insId)) {
                ready = IronSource.isISDemandOnlyInterstitialReady(insId);
                if (ready) {
                    AdBase adData =  IronSourceManager.getAdData("interstitial", insId);
                    if (adData != null) {
                        // Replacing ad with the cached instance means showAd writes page onto the
                        // same object that InterstitialListener resolves for this instance id.
                        ad = adData;
                    }
                }
            } else {
                if (EwLog.isDebug()) {
                    EwLog.warn("Ironsrc Interstitial isReady: instanceId is null, will use default instanceId 0");
                }
                // The fallback path checks instance "0" but leaves ad unchanged.
                ready = IronSource.isISDemandOnlyInterstitialReady("0");
            }
            return ready;
        } catch (Exception e) {
            EwLog.error("Ironsrc interstitial ready error", e);
        }
        return false;
    }

    @Override
    public void showAd(String page) {
        try {
            ((AdBase) ad).page = page;
            final String insId = IronSourceManager.getInstanceId(((AdBase) ad).adId);
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_Ironsrc_interstitial_show_instanceId: " + insId);
            }
            if (!TextUtils.isEmpty(insId)) {
                IronSource.showISDemandOnlyInterstitial(insId);
            } else {
                IronSource.showISDemandOnlyInterstitial("0");
                if (EwLog.isDebug()) {
                    EwLog.warn("NGAds_Ironsrc_interstitial show: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            EwLog.error("Ironsrc interstitial show error", e);
        }
    }

    @Override
    @Deprecated
    public boolean isPreloadDisabled() {
        return false;
    }

    @Override
    public String getNetworkName() {
        // Matches the "ironsrc" prefix that IronSourceManager.getAdData puts into cache keys.
        return "ironsrc";
    }
}

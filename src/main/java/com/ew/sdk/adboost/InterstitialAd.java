/*
 * Singleton wrapper around InterstitialAdapter. The nested holder builds the instance on the first
 * getInstance, and the constructor starts a load right away. Each loadAd attaches a fresh
 * InterstitialCallbacks bound to this instance and loads with the application context. show and
 * destroy log any exception instead of throwing, and availability is a static check per placement
 * id.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.core.InterstitialAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.plugin.AppContext;

public class InterstitialAd {

    private final InterstitialAdapter interstitialAdapter = new InterstitialAdapter();
    AdListener adListener;

    private static class InterstitialHolder {
        private static final InterstitialAd INSTANCE = new InterstitialAd();
    }

    public static InterstitialAd getInstance() {
        return InterstitialHolder.INSTANCE;
    }

    private InterstitialAd() {
        loadAd();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // The listener is replaced before each load, so the new load reports to this instance.
        interstitialAdapter.setListener(new InterstitialCallbacks(this));
        interstitialAdapter.loadAd(AppContext.context);
    }

    public static boolean hasInterstitial(String placementId) {
    	return InterstitialAdapter.hasInterstitial(placementId);
    }

    public void show(String placementId) {
        try {
            if (interstitialAdapter != null) {
            	interstitialAdapter.show(placementId);
            }
        } catch (Exception e) {
            EwLog.logError("Interstitial show e", e);
        }
    }
    
    public void destroy() {
        try {
            if (interstitialAdapter != null) {
            	interstitialAdapter.destroy();
            }
        } catch (Exception e) {
            EwLog.logError("interstitial destory e", e);
        }
    }

    public String getPlacementId() {
        return "interstitial";
    }
}

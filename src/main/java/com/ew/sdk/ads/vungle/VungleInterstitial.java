/*
 * Interstitial adapter over the Vungle SDK, kept as a singleton. Loading derives a placement id
 * from the ad data, asks Vungle to load it and reports results through
 * VungleInterstitialLoadCallback. Showing plays that placement with
 * VungleInterstitialPlayCallback, which forwards show, click and close events to the base
 * adapter's listener.
 */
package com.ew.sdk.ads.vungle;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.adapter.InterstitialAdAdapter;
import com.ew.sdk.ads.model.AdData;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public final class VungleInterstitial extends InterstitialAdAdapter {

    /**
     * Placement id taken from adId; the previous one is kept when the new adId has no usable
     * prefix.
     */
    public String placementId = "";

    private final LoadAdCallback loadCallback = new VungleInterstitialLoadCallback(this);
    protected final PlayAdCallback playCallback = new VungleInterstitialPlayCallback(this);
    private static VungleInterstitial instance = new VungleInterstitial();

    private VungleInterstitial() {
    }

    public static VungleInterstitial getInstance() {
        return instance;
    }

    /**
     * Stores the new ad data, then starts the SDK if needed and returns, leaving the init callback
     * to start the load. A call with data while a load is running is ignored.
     */
    @Override
    public void loadAd(AdData ad) {
        if (ad != null) this.adData = ad;
        if (!Vungle.isInitialized()) {
            VungleInitializer.getInstance().init();
            return;
        }
        if (loading && ad != null) {
            return;
        }
        super.loadAd(ad);
        loadAd(0);
    }

    /**
     * Type 1, used after init, runs the base load step first; type 0 assumes the caller already
     * did.
     */
    public void loadAd(int type) {

        if (type == 1) {
            super.loadAd(adData);
        }
        if (adData != null && !TextUtils.isEmpty(adData.adId)) {
            // The id is the part after the first underscore, so "x_ABC" gives "ABC". An underscore
            // at index 0, or none at all, keeps the previous id.
            int pos = adData.adId.indexOf("_");
            if (pos > 0) {
                placementId = adData.adId.substring(pos + 1);
            }
        }
        if (TextUtils.isEmpty(placementId)) {
            return;
        }
        EwLog.logInfo(VungleInterstitial.class.getSimpleName(), "onAdStartLoad", "vungle", "interstitial", null, "load ad, id = " + placementId);
        Vungle.loadAd(placementId, loadCallback);
    }

    @Override
    public boolean isAdReady() {
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void showAd(String page) {
        // Records the page on adData before playing; nothing plays if Vungle has no ad cached for
        // the placement.
        adData.page = page;
        if (isAdReady()) {
            AdConfig adConfig = new AdConfig();
            Vungle.playAd(placementId, adConfig, playCallback);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    /**
     * Called by the init callback before it starts a load.
     */
    public void setLoading() {
        loading = true;
    }

    @Override
    public String getAdSource() {
        return "nvungle";
    }

}

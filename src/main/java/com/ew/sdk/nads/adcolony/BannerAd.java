/*
 * Banner adapter that takes an AdColony zone from the ad id, requests a native ad view sized for
 * the banner mode, and hands the filled view out through getView. BannerListener stores the view
 * and sets the ready and loading flags from the SDK's replies. While a view is held, pause, resume
 * and destroy are passed on to it.
 */
package com.ew.sdk.nads.adcolony;

import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.nads.adapter.BannerAdapter;
import com.ew.sdk.nads.manager.AdConfig2;

public final class BannerAd extends BannerAdapter{
    private String zoneId = "";
    AdColonyNativeAdView adView;
    AdColonyNativeAdViewListener listener = new BannerListener(this);

    @Override
    public void loadAd() {
        // An id like "key_zone7" gives zone "zone7"; with any other number of parts zoneId keeps
        // its previous value, which starts as the empty string.
        String[] ids = adBase.adId.split("_");
        if (ids.length == 2) {
            zoneId = ids[1];
            if (!AdCommonConfig.initialized){
                AdColonyInitializer.initialize();
            }
        }

        try {
            // bannerMode 0 asks for a fixed 320x50 scaled by density, e.g. 640x100 at density 2.
            // Other modes pass width -1 with height 90 for the 728 size type, else 50.
            AdColonyAdSize size = AdConfig2.bannerMode == 0 ?
                    new AdColonyAdSize((int) (320*AdSize.density),(int)(50*AdSize.density)) :
                    (AdSize.adSize == AdSize.SizeType.ADSIZE_UNIT_728) ?
                            new AdColonyAdSize(-1,(int)(90*AdSize.density)) :
                            new AdColonyAdSize(-1,(int)(50*AdSize.density));
            callback.onRequest(adBase);
            AdColony.requestNativeAdView(zoneId,listener, size);
        } catch (Exception e) {
            callback.onError(adBase, "loadAd error!", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public View getView() {
        // Handing the view out clears ready, so isReady stays false until the next fill.
        ready = false;
        return adView;
    }

    @Override
    public boolean isReady() {
        return adView != null && ready;
    }

    @Override
    public String getName() {
        return "adcolony";
    }
}

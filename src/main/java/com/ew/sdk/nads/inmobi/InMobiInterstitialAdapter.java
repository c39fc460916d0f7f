/*
 * Drives one InMobi interstitial. loadAd creates the InMobiInterstitial on first use with an
 * InMobiInterstitialListener and reuses it for later loads. show plays the ad only when the
 * listener has marked it ready, and the listener clears ready and loading again on dismissal or
 * failure.
 */
package com.ew.sdk.nads.inmobi;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.InterstitialAdapter;
import com.ew.sdk.plugin.AppContext2;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitialAdapter extends InterstitialAdapter {
    private final String displayName = "InMoBiAdInterstitial";

    private InMobiInterstitial interstitial;

    @Override
    public void loadAd() {
        try {
            // Creation happens on the first call that has a context and a slot, and later calls
            // reload the same instance. An empty slot returns with no callback, and a non-numeric
            // one throws into the catch and is reported via onError.
            if (interstitial == null && AppContext2.context != null) {
                String slotId = InMobiUtil.interstitialSlot;
                if (TextUtils.isEmpty(slotId)) {
                    return;
                }
                long placeId = Long.parseLong(slotId);
                interstitial = new InMobiInterstitial(AppContext2.context, placeId, createListener());
            }
            if (interstitial != null) {
                this.loading = true;
                interstitial.load();
                this.adCallback.onLoadStart(this.adData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.adCallback.onError(this.adData, "InMoBiAdInterstitial start load error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // Without ready, show does nothing and fires no callback. ready is cleared before
            // showing, so a second call cannot play the same ad twice.
            if (this.ready && interstitial != null) {
                ((AdBase) this.adData).page = page;
                this.ready = false;
                interstitial.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.adCallback.onError(this.adData, "InMoBiAdInterstitial error", e);
        }
    }

    @Override
    public boolean isReady() {
        if (this.ready) {
            return true;
        }
        return false;
    }

    private InterstitialAdEventListener createListener() {
        return new InMobiInterstitialListener(this);
    }

    @Override
    public String getPlatformName() {
        return "inmobi";
    }
}

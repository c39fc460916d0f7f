/*
 * Maps InMobi interstitial events onto the InMobiInterstitialAdapter's ready and loading flags and
 * its adCallback. A successful load sets ready and fires onLoadSucceeded, and a failed load clears
 * both flags and fires onLoadFailed. Display fires onAdShown, and dismissal clears both flags and
 * fires onAdClosed. The received, will-display, reward and payload events only log when debug is
 * on.
 */
package com.ew.sdk.nads.inmobi;

import com.ew.sdk.util.EwLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

/*把InMobi插屏广告的回调转给适配器*/
class InMobiInterstitialListener extends InterstitialAdEventListener {
    final InMobiInterstitialAdapter adapter;

    InMobiInterstitialListener(InMobiInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onAdLoadSucceeded");
        }
        // Flags change before the callback, so code reacting to onLoadSucceeded sees isReady true.
        this.adapter.ready = true;
        this.adapter.loading = false;
        this.adapter.adCallback.onLoadSucceeded(this.adapter.adData);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
        // The status text goes only to the error log; the callback receives no reason.
        final String message = InMobiUtil.describeStatus(status);
        this.adapter.ready = false;
        this.adapter.loading = false;
        this.adapter.adCallback.onLoadFailed(this.adapter.adData);
        EwLog.error("InMoBiAdInterstitial onAdLoadFailed,error:" + message);
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onAdReceived");
        }
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitials, Map<Object, Object> params) {
        this.adapter.adCallback.onAdClicked(this.adapter.adData);
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onAdWillDisplay");
        }
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onAdDisplayed");
        }
        // onAdShown is sent here rather than in show(), so it fires only when the SDK reports the
        // ad on screen.
        this.adapter.adCallback.onAdShown(this.adapter.adData);
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial,error:  on Ad  Show Failed!");
        }
        // A failed display clears the flags but sends no callback, so the manager learns of it
        // only through isReady turning false.
        this.adapter.loading = false;
        this.adapter.ready = false;
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onAdDismissed");
        }
        this.adapter.loading = false;
        this.adapter.ready = false;
        // onAdClosed follows the flag reset; if the reset came after, it would overwrite the
        // loading flag set by a loadAd started from that callback.
        this.adapter.adCallback.onAdClosed(this.adapter.adData);
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onUserLeftApplication");
        }
        // Leaving the app clears the flags without any callback.
        this.adapter.loading = false;
        this.adapter.ready = false;
    }

    @Override
    public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> params) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onRewardsUnlocked");
        }
    }

    @Override
    public void onRequestPayloadCreated(byte[] payload) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onRequestPayloadCreated");
        }
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBiAdInterstitial onRequestPayloadCreationFailed");
        }
    }
}

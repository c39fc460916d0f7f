/*
 * Forwards InMobi banner events to the owning InMobiBannerAdapter. Load results set its ready and
 * loading flags and fire the matching adCallback, and clicks and displays fire their callbacks.
 * The reward and payload events only log when debug is on.
 */
package com.ew.sdk.nads.inmobi;

import com.ew.sdk.util.EwLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

/*把InMobi横幅广告的回调转给适配器*/
class InMobiBannerListener extends BannerAdEventListener {

    final InMobiBannerAdapter adapter;

    InMobiBannerListener(InMobiBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onAdLoadSucceeded");
        }
        // Flags are set before the callback, so a caller reacting to onLoadSucceeded already sees
        // isReady true.
        this.adapter.ready = true;
        this.adapter.loading = false;
        this.adapter.adCallback.onLoadSucceeded(this.adapter.adData);
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
        this.adapter.ready = false;
        this.adapter.loading = false;
        // The status is turned into text only for the error log; onLoadFailed gets just the ad
        // data.
        String message = InMobiUtil.describeStatus(status);
        this.adapter.adCallback.onLoadFailed(this.adapter.adData);
        EwLog.error("InMoBi banner onAdLoadFailed,error:" + message);
    }

    @Override
    public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> params) {
        // Clicks only forward and leave the flags unchanged.
        this.adapter.adCallback.onAdClicked(this.adapter.adData);
    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onAdDisplayed");
        }
        // Display, dismissal and leaving the app clear loading but keep ready as it is;
        // getBannerView already cleared ready when it handed the view out.
        this.adapter.loading = false;
        this.adapter.adCallback.onAdShown(this.adapter.adData);
    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {
        this.adapter.loading = false;
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onAdDismissed");
        }
    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onUserLeftApplication");
        }
        this.adapter.loading = false;
    }

    @Override
    public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> params) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onRewardsUnlocked");
        }
    }

    @Override
    public void onRequestPayloadCreated(byte[] payload) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onRequestPayloadCreated");
        }
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner onRequestPayloadCreationFailed");
        }
    }
}

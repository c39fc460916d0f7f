/*
 * Reports the outcome of an interstitial request to InneractiveInterstitialAd, setting its ready
 * and loading flags before calling the callback.
 */
package com.ew.sdk.nads.inneractive;

import com.ew.sdk.log.EwLog;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;

/**
 * 广告请请求过程中的监听
 */
class InneractiveInterstitialRequestListener implements InneractiveAdSpot.RequestListener
{
    final InneractiveInterstitialAd owner;

    InneractiveInterstitialRequestListener(InneractiveInterstitialAd owner)
    {
        this.owner = owner;
    }

    @Override
    //广告加载完成，并可以展示
    public void onInneractiveSuccessfulAdRequest(final InneractiveAdSpot spot)
    {
        owner.ready = true;
        owner.loading = false;
        // Flags are set first, so isReady is already true inside onLoaded.
        owner.callback.onLoaded(owner.ad);
    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode)
    {
        owner.ready = false;
        owner.loading = false;
        owner.callback.onError(owner.ad, errorCode.toString(), null);
        // Logged after the callback, whether or not debug logging is on.
        EwLog.logMessage("InnerActiveInterstitial", "interstitial", null, "Failed loading interstitial! with error: " + errorCode);
    }
}

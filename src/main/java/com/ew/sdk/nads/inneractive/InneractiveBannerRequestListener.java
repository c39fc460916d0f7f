/*
 * Handles the result of a banner request. A result for the adapter's current spot attaches the
 * events listener, binds the ad into the adapter's bannerView and sets ready. A result for another
 * spot, or a failed request, clears ready. Loading is cleared on every success and every failure.
 */
package com.ew.sdk.nads.inneractive;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;

/**
 * 广告请求过程中的监听器
 */
class InneractiveBannerRequestListener implements InneractiveAdSpot.RequestListener
{
    final InneractiveBannerAd owner;

    InneractiveBannerRequestListener(InneractiveBannerAd owner)
    {
        this.owner = owner;
    }

    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot)
    {
        owner.loading = false;
        // Compared by reference; a spot other than the owner's counts as a failed load.
        if (spot != this.owner.spot)
        {
            if (EwLog.isDebugEnabled())
            {
                EwLog.logEvent("InnerActiveBanner", "createRequestListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive Wrong Banner Spot: Received - " + spot + ", Actual - " + this.owner.spot);
            }
            owner.ready = false;
            owner.callback.onLoadFailed(owner.ad);
        }
        else
        {
            // The selected controller is cast to the view controller type that InneractiveBannerAd
            // added to this spot.
            InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) this.owner.spot.getSelectedUnitController();
            controller.setEventsListener(this.owner.createEventsListener());
            controller.bindView(this.owner.bannerView);

            if (owner.spot.isReady())
            {
                owner.ready = true;
                owner.callback.onLoaded(owner.ad);
            }
            else
            {
                owner.ready = false;
                // A request that succeeds without a ready spot sends neither onLoaded nor
                // onLoadFailed, and this log is written even when debug logging is off.
                EwLog.logEvent("InnerActiveBanner", "createRequestListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive Ad load Succeded ,But not Ad for give you!_->" + spot.getAdContent());
            }
        }
    }

    public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "createRequestListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive Banner loadAd fail errorcode: " + errorCode);
        }
        owner.ready = false;
        owner.loading = false;
        // Failures go through onError with the error code's text, not through onLoadFailed.
        owner.callback.onError(owner.ad, errorCode.toString(), null);
    }
}

/*
 * Receives display-time events for the banner that InneractiveBannerRequestListener bound, and
 * forwards impressions and clicks to the owning InneractiveBannerAd's callback. Browser, external
 * app, expand, resize and collapse events only log when debug logging is on.
 */
package com.ew.sdk.nads.inneractive;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;

/**
 * 广告在展示过程中的监听
 */
class InneractiveBannerEventsListener implements InneractiveAdViewEventsListener
{
    /**
     * Owning adapter whose ready flag and callback these handlers use.
     */
    final InneractiveBannerAd owner;

    InneractiveBannerEventsListener(InneractiveBannerAd owner)
    {
        this.owner = owner;
    }

    public void onAdImpression(InneractiveAdSpot spot)
    {
        // An impression clears ready before onShown, so isReady is false once the banner has been
        // seen.
        owner.ready = false;
        owner.callback.onShown(owner.ad);
    }

    public void onAdClicked(InneractiveAdSpot spot)
    {
        // Clicks go straight to the callback with no flag change.
        owner.callback.onClicked(owner.ad);
    }

    public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot)
    {
        if (EwLog.isDebugEnabled())
        {
            // The log uses the ad's name and the page stored on its AdBase.
            EwLog.logEvent("InnerActiveBanner", "createEventListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive EventsListener onAdWillCloseInternalBrowser");
        }
    }

    public void onAdWillOpenExternalApp(InneractiveAdSpot spot)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "createEventListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive EventsListener onAdWillOpenExternalApp");
        }
    }

    public void onAdExpanded(InneractiveAdSpot spot)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "createEventListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive EventsListener onAdExpanded");
        }
    }

    public void onAdResized(InneractiveAdSpot spot)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "createEventListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive EventsListener onAdResized");
        }
    }

    public void onAdCollapsed(InneractiveAdSpot spot)
    {
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "createEventListener", owner.ad.name, "banner", (((AdBase) owner.ad).page), "inneractive EventsListener onAdCollapsed");
        }
    }
}

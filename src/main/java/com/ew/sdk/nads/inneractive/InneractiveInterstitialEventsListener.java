/*
 * Forwards fullscreen events of the Inneractive interstitial to the owning
 * InneractiveInterstitialAd's callback. Impressions, clicks and dismissal are reported, while
 * browser and external app events only log in debug. Dismissal also clears ready and destroys the
 * owner's spot.
 */
package com.ew.sdk.nads.inneractive;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;

class InneractiveInterstitialEventsListener implements InneractiveFullscreenAdEventsListener
{
    final InneractiveInterstitialAd owner;

    InneractiveInterstitialEventsListener(InneractiveInterstitialAd owner)
    {
        this.owner = owner;
    }

    /**
     * An impression does not change ready; among these handlers, only dismissal clears it.
     */
    public void onAdImpression(InneractiveAdSpot adSpot)
    {
        // Fullscreen was presented.
        owner.callback.onShown(owner.ad);
    }

    public void onAdClicked(InneractiveAdSpot adSpot)
    {
        // User pressed on the ad
        owner.callback.onClicked(owner.ad);
    }

    public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot)
    {
        //InternalBrowser，内部浏览器
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveInterstitial", "createEventListener", "inneractive", "interstitial", (((AdBase) owner.ad).page), "inneractive EventsListener onAdWillCloseInternalBrowser");
        }
    }

    public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot)
    {
        // User pressed on the ad, an external app will open.
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveInterstitial", "createEventListener", "inneractive", "interstitial", (((AdBase) owner.ad).page), "inneractive EventsListener onAdWillOpenExternalApp");
        }
    }

    public void onAdDismissed(InneractiveAdSpot adSpot)
    {
        // fullscreen was dismissed.
        owner.ready = false;
        try
        {
            // The spot is null if no load has reached createSpot.
            if (owner.spot != null)
            {
                owner.spot.destroy();
            }
        }
        catch (Exception ex)
        {
            // A destroy failure is reported through onError, and onDismissed still follows.
            owner.callback.onError(owner.ad, "destroy", ex);
        }
        owner.callback.onDismissed(owner.ad);
    }
}

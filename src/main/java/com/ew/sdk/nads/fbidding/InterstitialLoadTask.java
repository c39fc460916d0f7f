/*
 * Loads one interstitial ad from a won bid: it creates the ad for the bid's placement, attaches a
 * listener bound to that bid, tells the owner's listener that loading started, then loads from the
 * bid payload.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.plugin.AppContext;
import com.facebook.ads.InterstitialAd;

class InterstitialLoadTask implements Runnable
{
    final InterstitialBidManager owner;
    final BidAdWrapper bidResponse;

    InterstitialLoadTask(InterstitialBidManager owner, final BidAdWrapper bidResponse)
    {
        super();
        this.owner = owner;
        this.bidResponse = bidResponse;
    }

    @Override
    public void run()
    {
        InterstitialAd interstitialAd;

        interstitialAd = new InterstitialAd(AppContext.context, bidResponse.bidResponse.getPlacementId());
        // InterstitialListener is an inner class of the manager, so it is created through the
        // owner instance and shares its state.
        interstitialAd.setAdListener(owner.new InterstitialListener(bidResponse));

        this.owner.listener.onAdStartLoad(owner.adData);

        // Initiate the request to load the ad
        interstitialAd.loadAdFromBid(this.bidResponse.bidResponse.getPayload());
    }

}

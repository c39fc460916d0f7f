/*
 * Receives interstitial bid replies from the bid request and hands each one, together with this
 * adapter, to an InterstitialBidTask run on the UI thread of the stored activity.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.plugin.AppContext2;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

class BidCallbackAdapter implements FBAdBidRequest.BidResponseCallback {
    final InterstitialBidManager interstitial;

    BidCallbackAdapter(InterstitialBidManager interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void handleBidResponse(FBAdBidResponse fbAdBidResponse) {
        AppContext2.activity.runOnUiThread(new InterstitialBidTask(this, fbAdBidResponse));
    }
}

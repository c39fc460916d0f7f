/*
 * Receives a Facebook bid response on the bidding SDK's callback thread and posts it, with this
 * forwarder and its owning native adapter, to run as a NativeBidResponseTask on the host
 * activity's UI thread.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.plugin.AppHost;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

class BidResponseForwarder implements FBAdBidRequest.BidResponseCallback
{
    final FbiddingNativeAdapter owner;

    BidResponseForwarder(FbiddingNativeAdapter owner)
    {
        super();
        this.owner = owner;
    }

    public void handleBidResponse(final FBAdBidResponse response)
    {
        AppHost.activity.runOnUiThread(new NativeBidResponseTask(this, response));
    }
}

/*
 * Passes each video bid response to a VideoBidResponseTask on the activity's UI thread, where the
 * adapter's response lists and loading flag are changed.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.plugin.AppContext2;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

class VideoBidCallback implements FBAdBidRequest.BidResponseCallback {
    
    final FbiddingVideoAdapter adapter;
    
    VideoBidCallback(FbiddingVideoAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void handleBidResponse(FBAdBidResponse fbAdBidResponse) {
        AppContext2.activity.runOnUiThread(new VideoBidResponseTask(this, fbAdBidResponse));
    }
}

/*
 * Receives Facebook bid responses for one BannerAdController. Each response, together with this
 * manager, is handed to a BannerBidResultTask that runs on UiContext.activity's UI thread.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.plugin.UiContext;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

class BannerBidManager implements FBAdBidRequest.BidResponseCallback {

    final BannerAdController banner;

    BannerBidManager(BannerAdController banner) {
        this.banner = banner;
    }

    @Override
    public void handleBidResponse(FBAdBidResponse response) {

        //! 在 UI 线程处理竞价回执
        UiContext.activity.runOnUiThread(new BannerBidResultTask(this, response));
    }
}

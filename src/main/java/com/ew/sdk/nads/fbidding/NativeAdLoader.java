/*
 * Loads a native ad for one bid entry. It builds a NativeAd for the response's placement id and
 * attaches the adapter's per-entry listener before loading. It then tells the adapter's listener
 * the load started and loads from the bid payload.
 */
package com.ew.sdk.nads.fbidding;

import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.plugin.AppContext;
import com.facebook.ads.NativeAd;

class NativeAdLoader implements Runnable {
    
    
    final FbiddingNativeAdapter adapter;
    final BidAdWrapper bidEntry;
    
    NativeAdLoader(FbiddingNativeAdapter adapter, BidAdWrapper bidEntry) {
        
        this.adapter = adapter;
        this.bidEntry = bidEntry;
    }
    
    @Override
    public void run() {
        NativeAd nativeAd = new NativeAd(AppContext.context, bidEntry.bidResponse.getPlacementId());
        nativeAd.setAdListener(adapter.new NativeAdLoadListener(bidEntry));
        adapter.listener.onAdStart(adapter.adData);
        nativeAd.loadAdFromBid(bidEntry.bidResponse.getPayload());
    }
}

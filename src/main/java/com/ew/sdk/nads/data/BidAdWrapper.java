/*
 * Pairs an ad with its Facebook bid response and its load times, for ranking bids by price and
 * checking expiry.
 */
package com.ew.sdk.nads.data;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.manager.AdTimeoutHelper;
import com.facebook.ads.Ad;
import com.facebook.bidding.FBAdBidResponse;

public class BidAdWrapper {
    public Ad facebookAd;
    public AdBase adBase;
    /**
     * Not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public long adLoadedTime;
    public long loadTime;
    public FBAdBidResponse bidResponse;

    public BidAdWrapper(AdBase adBase, long loadTime, FBAdBidResponse bidResponse) {
        // Rejects a null ad or bid, so that price sorting and the timeout check can dereference
        // both without checks.
        if(adBase == null || bidResponse == null) {
            throw new NullPointerException("AdBase or FBAdBidResponse is null");
        }
        this.adBase = adBase;
        this.loadTime = loadTime;
        this.bidResponse = bidResponse;
    }

    public boolean isExpired() {
        // Example: loaded 31 minutes ago is expired. A loadTime of 0 or less never expires.
        return loadTime > 0 && (System.currentTimeMillis() - loadTime) > 1800000L; //如果超过30分钟 则算作stale
    }

    public boolean isAdLoadedTimeOut() {
        // Returns the timeout helper's result for this ad name and load time.
        return AdTimeoutHelper.getInstance().isTimedOut(adBase.name, adLoadedTime);
    }
}

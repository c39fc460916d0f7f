/*
 * Task that closes the current banner, destroys AdManager's banner adapter and then requests a new
 * banner bidding round, in that order.
 */
package com.ew.sdk.nads;

import com.ew.sdk.nads.cache.BannerManager;

class HideBannerRunnable implements Runnable {
    final AdManager outer;

    HideBannerRunnable(AdManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        BannerManager.getInstance().close();
        outer.destroyAdapter("banner");
        outer.requestBidding("banner");
    }
}

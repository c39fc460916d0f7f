/*
 * Task that shows an adapter as an interstitial on a page, setting the page on the adapter's ad
 * first; any exception, including a failed cast, is logged.
 */
package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.adapter.InterstitialAdapter;

class PageAdWithCacheRunnable implements Runnable {
    final AdManager outer;
    final AdAdapter ad;
    final String page;
    final boolean cacheFlag;
    final AdBase baseAd;

    PageAdWithCacheRunnable(AdManager outer, AdAdapter ad, String page, boolean cacheFlag, AdBase baseAd) {
        this.outer = outer;
        this.ad = ad;
        this.page = page;
        this.cacheFlag = cacheFlag;
        this.baseAd = baseAd;
    }

    @Override
    public void run() {
        try {
            ad.getAd().page = page;
            // mutexHide runs only when cacheFlag is set, and it is given the separately passed
            // baseAd rather than the adapter's own ad; the show happens in both cases.
            if (cacheFlag) {
                outer.mutexHide(baseAd);
            }
            ((InterstitialAdapter) ad).show(page);
        } catch (Exception e) {
            EwLog.logException(e);
        }
    }
}

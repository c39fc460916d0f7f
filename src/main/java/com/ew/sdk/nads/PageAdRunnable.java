/*
 * Task that sets the adapter's ad to the given page, passes that ad to AdManager.mutexHide and
 * then shows the adapter as an interstitial on that page. Any exception, including a failed cast
 * to InterstitialAdapter, is logged and not rethrown.
 */
package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.adapter.InterstitialAdapter;

class PageAdRunnable implements Runnable {
    final AdManager outer;
    final AdAdapter ad;
    final String page;

    PageAdRunnable(AdManager outer, AdAdapter ad, String page) {
        this.outer = outer;
        this.ad = ad;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            ad.getAd().page = page;
            outer.mutexHide(ad.getAd());
            ((InterstitialAdapter) ad).show(page);
        } catch (Exception e) {
            EwLog.logException(e);
        }
    }
}

/*
 * Task that sets showFlag on a video adapter and then shows it on the given page. The flag is set
 * first, so show already sees the new value. A failed cast to VideoAdapter or an error inside show
 * is logged and not rethrown.
 */
package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.adapter.VideoAdapter;

class SetAdFlagRunnable implements Runnable {
    final AdManager outer;
    final AdAdapter ad;
    final boolean flag;
    final String page;

    SetAdFlagRunnable(AdManager outer, AdAdapter ad, boolean flag, String page) {
        this.outer = outer;
        this.ad = ad;
        this.flag = flag;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            VideoAdapter videoAdapter = (VideoAdapter) ad;
            videoAdapter.showFlag = flag;
            videoAdapter.show(page);
        } catch (Exception e) {
            EwLog.logException(e);
        }
    }
}

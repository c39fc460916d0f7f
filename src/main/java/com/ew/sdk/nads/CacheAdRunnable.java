/*
 * Task that loads cached ads of one type through AdManager.loadCachedAds. The tag appears only in
 * the debug log, and any exception is logged rather than thrown to the thread running the task.
 */
package com.ew.sdk.nads;

import com.ew.sdk.common.EwLog;

class CacheAdRunnable implements Runnable {
    final AdManager outer;
    final String adType;
    final String tag;

    CacheAdRunnable(AdManager outer, String adType, String tag) {
        this.outer = outer;
        this.adType = adType;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_[cache]" + "_BaseAgent.HANDLER_"
                        + "type: " + adType
                        + "_tag: " + tag);
            }
            outer.loadCachedAds(adType);
        } catch (Exception e) {
            EwLog.logException(e);
        }
    }
}

/*
 * Singleton that picks between a rewarded video and an interstitial as a gift for a page. hasGift
 * reports whether either source can serve now. consumeGift chooses one by a random show state from
 * AdStrategy, falls back to the other source, and counts each show in AdStrategy.showCount.
 */
package com.ew.sdk.ads.control;

import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.util.DeviceUtil;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.common.AdStrategy;

public final class GiftManager {

    private GiftManager() {
    }

    public static GiftManager getInstance() {
        return GiftHolder.instance;
    }

    /**
     * Device and block checks come first. A limit state other than -1 accepts either ready source;
     * otherwise each source counts only when its ratio is enabled. Exceptions give false.
     */
    public boolean hasGift(String page) {
        try {
            if (!DeviceUtil.isAvailable()) return false;
            if (CheckUtil.isBlocked("gift", page, null)) return false;
            if (AdStrategy.getInstance().getLimitState() != -1) {
                if (VideoGiftManager.getInstance().hasGift(page)
                        || InterstitialManager.getInstance().hasInterstitial(page)) {
                    return true;
                }
            }

            if (AdStrategy.getInstance().isRatioEnabled("video")
                    && VideoGiftManager.getInstance().hasGift(page)) {
                return true;
            }

            if (AdStrategy.getInstance().isRatioEnabled("interstitial")
                    && InterstitialManager.getInstance().hasInterstitial(page)) {
                return true;
            }
        } catch (Exception e) {
            EwLog.logError("hasGift e", e);
        }
        return false;
    }

    public void consumeGift(String page) {
        int state = AdStrategy.getInstance().getRandomShowState();
        // State 0 prefers video and state 1 prefers the interstitial. The fallback source is tried
        // only if its ratio is enabled, and any other state shows nothing.
        if (state == 0) {
            if (VideoGiftManager.getInstance().hasGift(page)) {
                VideoGiftManager.getInstance().consumeGift(page);
                // showCount rises only when a show call is actually made.
                AdStrategy.getInstance().showCount++;
            } else if (AdStrategy.getInstance().isRatioEnabled("interstitial")) {
                if (InterstitialManager.getInstance().hasInterstitial(page)) {
                    InterstitialManager.getInstance().showGift(page);
                    AdStrategy.getInstance().showCount++;
                }
            }
        } else if (state == 1) {
            if (InterstitialManager.getInstance().hasInterstitial(page)) {
                InterstitialManager.getInstance().showGift(page);
                AdStrategy.getInstance().showCount++;
            } else if (AdStrategy.getInstance().isRatioEnabled("video")) {
                if (VideoGiftManager.getInstance().hasGift(page)) {
                    VideoGiftManager.getInstance().consumeGift(page);
                    AdStrategy.getInstance().showCount++;
                }
            }
        }

    }

    private static class GiftHolder {
        private static final GiftManager instance = new GiftManager();
    }
}

/*
 * Singleton that chooses and shows interstitial ads for a page. It applies the level and gap rules
 * from BaseManager and the block checks, then asks AdStrategy for a candidate. The adapter is
 * looked up in AdManager.adapters by candidate name, kept in currentAd and posted to
 * AppContext2.handler through small task objects; gift ads are shown directly instead.
 * showWithDelay works in two steps: a startpos 1 call selects the ad and sets pendingShow, and a
 * later startpos 2 call either consumes that flag or schedules a delayed show. adInfo and
 * pendingShow carry state between these calls.
 */
package com.ew.sdk.ads.control;

import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.AdBlockChecker;
import com.ew.sdk.ads.AdManager;
import com.ew.sdk.ads.adapter.gift.GiftAd;
import com.ew.sdk.ads.adapter.InterstitialAdAdapter;
import com.ew.sdk.ads.common.AdStrategy;
import com.ew.sdk.ads.model.AdCandidate;
import com.ew.sdk.ads.model.AdConfig2;
import com.ew.sdk.plugin.AppContext2;

public final class InterstitialManager extends BaseManager {

    public boolean enabled;
    /**
     * Set when pacing suppressed the show or a startpos 1 call already handled it, so the matching
     * startpos 2 call does nothing.
     */
    private boolean pendingShow;
    /**
     * Epoch milliseconds of the last interstitial; 0 makes BaseManager.hasGapCtrl substitute the
     * app start time.
     */
    public long lastShowTime = 0;
    /**
     * Adapter chosen by the latest selection; release clears it.
     */
    public InterstitialAdAdapter currentAd = null;
    /**
     * Candidate from the latest selection, kept between showWithDelay calls so that a startpos 2
     * call can reuse it.
     */
    private AdCandidate adInfo;

    private InterstitialManager() {

    }

    private static class InterstitialHolder {
        private static final InterstitialManager instance = new InterstitialManager();
    }

    public static InterstitialManager getInstance() {
        return InterstitialHolder.instance;
    }

    public void showInterstitial(String pageName, int from) {
        // The page "switchin" bypasses pacing. Because && short-circuits, the gap rule, which
        // resets counts when it passes, is consulted only after the level rule asks to skip.
        if (!"switchin".equals(pageName) && hasLevelsCtrl("interstitial", pageName) && hasGapCtrl("interstitial", pageName)) {
            pendingShow = true;
            return;
        }
        if (AdBlockChecker.isBlocked("interstitial", pageName)) return;
        // from 0 passes true to getAdData and 1 passes false. 2 uses the fineadboost adapter when
        // it is enabled for the page and otherwise passes false. Any other value keeps the
        // previous adInfo.
        switch (from) {
            case 0:
                adInfo = AdStrategy.getInstance().getAdData("interstitial", pageName, true);
                break;
            case 1:
                adInfo = AdStrategy.getInstance().getAdData("interstitial", pageName, false);
                break;
            case 2:
                if (AdConfig2.getInstance().isFineAdBoostEnabled("interstitial", pageName)) {
                    adInfo = new AdCandidate();
                    adInfo.type = "interstitial";
                    adInfo.name = "fineadboost";
                    adInfo.page = pageName;
                } else {
                    adInfo = AdStrategy.getInstance().getAdData("interstitial", pageName, false);
                }
                break;
        }

        if (adInfo != null) {
            currentAd = AdManager.adapters.get(adInfo.name);
            if (currentAd != null) {
                // The candidate name becomes the adapter's source name, such as "nvungle", so
                // later uses of adInfo see that name.
                adInfo.name = currentAd.getAdSource();
                if (EwLog.isDebug()) {
                    EwLog.logInfo(InterstitialManager.class.getSimpleName(), "showInterstitial", adInfo.name, adInfo.type, null, "==>will show!");
                }
                try {
                    // Gift ads show on the calling thread; other adapters are posted to the
                    // handler.
                    if (currentAd instanceof GiftAd) {
                        currentAd.showAd(pageName);
                    } else {
                        AppContext2.handler.post(new ShowInterstitialTask(this, pageName));
                    }
                } catch (Exception e) {
                    EwLog.logError("showInterstitial e", e);
                }
            }
        }

    }

    /**
     * Same as showWithDelay with a fallback delay of 0 ms.
     */
    public void showDelayed(boolean isStay, int startpos, String pageName, int from) {
        showWithDelay(isStay, startpos, 0, pageName, from);
    }


    /**
     * Without a delay config, no pacing or selection happens here, and the ad left in adInfo and
     * currentAd by an earlier call is shown at once if ready.
     */
    public void showWithDelay(boolean isStay, int startpos, int delayMill, String pageName, int from) {
        if (EwLog.isDebug()) {
            EwLog.logInfo(InterstitialManager.class.getSimpleName(), "showInterstitial", null, "interstitial", pageName, "intersitital isgap=" + isStay + ",startpos=" + startpos + ",page=" + pageName + ",type=" + from);
        }
        if (AdBlockChecker.isBlocked("interstitial", pageName)) return;
        int showDelay = 0;
        if (AdStrategy.getInstance().delayConfig != null) {
            // Start-of-page call: applies pacing, picks the candidate and decides whether the ad
            // shows now.
            if (startpos == 1) {
                // isStay needs both the level and gap rules to object; otherwise the level rule
                // alone suppresses the show.
                if (isStay) {
                    if (hasLevelsCtrl("interstitial", pageName) && hasGapCtrl("interstitial", pageName)) {
                        pendingShow = true;
                        return;
                    }
                } else {
                    if (hasLevelsCtrl("interstitial", pageName)) {
                        pendingShow = true;
                        return;
                    }
                }
                switch (from) {
                    case 0:
                        adInfo = AdStrategy.getInstance().getAdData("interstitial", pageName, true);
                        break;
                    case 1:
                        adInfo = AdStrategy.getInstance().getAdData("interstitial", pageName, false);
                        break;
                    case 2:
                        if (AdConfig2.getInstance().isFineAdBoostEnabled("interstitial", pageName)) {
                            adInfo = new AdCandidate();
                            adInfo.type = "interstitial";
                            adInfo.name = "fineadboost";
                            adInfo.page = pageName;
                        } else {
                            adInfo = AdStrategy.getInstance().getAdData("interstitial", pageName, false);
                        }
                        break;
                }

                if (adInfo != null) {
                    currentAd = AdManager.adapters.get(adInfo.name);
                    // If no adapter matches, adInfo keeps the strategy's name for the delay-config
                    // lookup.
                    if (currentAd != null) {
                        adInfo.name = currentAd.getAdSource();
                    }
                    // When the delay config does not allow showing on start, the ad waits for the
                    // startpos 2 call. Otherwise pendingShow marks it as handled here, and it
                    // falls through to show with no delay.
                    if (!AdStrategy.getInstance().delayConfig.isShowOnStart(adInfo.name)) {
                        pendingShow = false;
                        return;
                    } else {
                        pendingShow = true;
                    }
                }

            } else if (startpos == 2 && adInfo != null) {
                if (pendingShow) {
                    pendingShow = false;
                    return;
                } else {
                    pendingShow = false;
                    showDelay = AdStrategy.getInstance().delayConfig.getDelayMillis(adInfo.name);
                    // -1 means no per-source delay is configured, so the caller's delay is used.
                    // For example, -1 with delayMill 500 gives 500 ms.
                    if (showDelay == -1) {
                        showDelay = delayMill;
                    }

                }

            }

        }
        if (EwLog.isDebug()) {
            EwLog.logInfo(InterstitialManager.class.getSimpleName(), "showInterstitial", null, "interstitial", pageName, "interstitial page=" + pageName + ",delayMill=" + delayMill + ",delayTime=" + showDelay + ",startpos=" + startpos + ",type=" + from);
        }
        // Reached by startpos 1 calls allowed to show on start, by startpos 2 calls with a
        // computed delay, and by any other startpos value with the previous selection.
        if (adInfo != null && currentAd != null) {
            if (currentAd.isAdReady()) {
                if (EwLog.isDebug()) {
                    EwLog.logInfo(InterstitialManager.class.getSimpleName(), "showInterstitial", adInfo.name, adInfo.type, pageName, "==>will show!");
                }
                AppContext2.handler.postDelayed(new DelayedShowInterstitialTask(this, pageName), showDelay);
            }
        }
    }

    /**
     * Gift path: applies pacing, always passes true to getAdData, records the candidate with the
     * block checker's tracker and posts ShowGiftTask.
     */
    public void showGift(String pageName) {
        if (AdBlockChecker.isBlocked("interstitial", pageName)) return;
        if (hasLevelsCtrl("interstitial", pageName) && hasGapCtrl("interstitial", pageName))
            return;
        AdCandidate candidate = AdStrategy.getInstance().getAdData("interstitial", pageName, true);
        if (candidate != null) {
            currentAd = AdManager.adapters.get(candidate.name);
            // When the chosen adapter is a gift ad but gifts are not allowed now, AdManager's
            // interstitialManager is asked to show for page "interstitial" instead, and nothing
            // further happens here.
            if (currentAd != null && currentAd instanceof GiftAd && !CheckUtil.isGiftAllowed()) {
                if (EwLog.isDebug())
                    EwLog.logInfo(InterstitialManager.class.getSimpleName(), "showInterstitialGift", candidate.name, candidate.type, pageName, "interstitial gift ctrl");
                if (AdManager.interstitialManager != null)
                    AdManager.interstitialManager.showGift("interstitial");
                return;
            }
            if (currentAd != null) {
                candidate.name = currentAd.getAdSource();

                AdBlockChecker.tracker.record(candidate);

                try {
                    AppContext2.handler.post(new ShowGiftTask(this, pageName));
                } catch (Exception e) {
                    EwLog.logError(e);
                }
            }
        }
    }

    /**
     * True when the page is not blocked and AdManager reports an interstitial ready for it; errors
     * give false.
     */
    public boolean hasInterstitial(String page) {
        try {
            if (AdBlockChecker.isBlocked("interstitial", page)) return false;
            return AdManager.getInstance().isInterstitialReady(page);
        } catch (Exception e) {
            EwLog.logError("hasInterstitial e", e);
        }
        return false;
    }

    /**
     * Passes the current activity's destruction to the current adapter and drops it, so the next
     * show must select an adapter again.
     */
    public void release() {
        try {
            if (currentAd != null) {
                currentAd.onActivityDestroyed(AppContext2.currentActivity);
                currentAd = null;
            }
        } catch (Exception e) {
            EwLog.logError(e);
        }
    }
}

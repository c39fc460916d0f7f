/*
 * Lazily created singleton that decides whether a banner may be shown and holds the banner view
 * that other classes in this package hide or show. The nested holder class defers creating the
 * instance until getInstance is first called.
 */
package com.ew.sdk.ads.control;

import android.widget.FrameLayout;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.AdBlockChecker;
import com.ew.sdk.ads.AdManager;
import com.ew.sdk.ads.model.AdConfig2;
import com.ew.sdk.ads.view.AdView;

import java.util.HashMap;
import java.util.Map;

public class BannerManager {

    /**
     * Banner view read by BannerHideTask through its owner reference.
     */
    AdView bannerView;

    private BannerManager() {

    }

    private static class BannerHolder {
        private static final BannerManager instance = new BannerManager();
    }

    public static BannerManager getInstance() {
        return BannerHolder.instance;
    }
    /**
     * Returns true only when banners are not blocked, the banner/native mutex does not apply and
     * AdManager reports a banner; any exception yields false.
     */
    public boolean hasBanner() {
        try {
            if (AdBlockChecker.isBlocked("banner", null)) {
                return false;
            }
            // With mutex setting 1, a native ad that is showing suppresses the banner.
            if (AdConfig2.getInstance().bannerNativeMutex == 1 && NativeManager.getInstance().nativeShow) {
                if (EwLog.isDebug()) EwLog.logDebug("hasBanner return false because banner_native_mutex = 1 and nativeShow = true");
                return false;
            }
            if (AdManager.getInstance().isBannerAvailable()) return true;
        } catch (Exception e) {
            EwLog.logError("hasBanner error", e);
        }
        return false;
    }

    private static Map<Integer, FrameLayout> viewCache = new HashMap<>();
}

/*
 * Singleton wrapper around MoreAdapter for the "more" ad. The holder builds it on the first
 * getInstance, and the constructor starts the first load. show and destroy log exceptions rather
 * than throwing them.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.core.MoreAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.AdDataProvider;
import com.ew.sdk.plugin.AppContext;

public class MoreAd {

    private final MoreAdapter moreAdapter = new MoreAdapter();

    AdListener adListener;

    private static class MoreHolder {
        private static final MoreAd INSTANCE = new MoreAd();
    }

    public static MoreAd getInstance() {
        return MoreHolder.INSTANCE;
    }

    private MoreAd() {
        loadAd();
    }

    public void loadAd() {
        moreAdapter.setListener(new MoreAdCallbacks(this));
        moreAdapter.loadAd(AppContext.context);
    }

    public boolean hasMore() {
        // Needs the data provider to mark the "more" placement available and the adapter to have
        // content. The provider check runs first and short-circuits.
        return AdDataProvider.isAvailable("more", null) && MoreAdapter.hasMore();
    }

    public void show() {
        try {
            if (moreAdapter != null) {
                moreAdapter.show();
            }
        } catch (Exception e) {
            EwLog.logError("more show e", e);
        }
    }

    public void destroy() {
        try {
            if (moreAdapter != null) {
                moreAdapter.destroy();
            }
        } catch (Exception e) {
            EwLog.logError("more destory e", e);
        }
    }

    public String getPlacementId() {
        return "more";
    }
}

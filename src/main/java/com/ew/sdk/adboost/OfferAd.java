/*
 * Singleton wrapper around OfferAdapter for offer ads keyed by an app id. The holder builds it on
 * the first getInstance, and the constructor starts the first load with the application context.
 * show opens the offer and showTask the task form for that id; both, like destroy, log exceptions
 * instead of throwing.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.adboost.core.OfferAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.plugin.AppContext;

public class OfferAd {

    private final OfferAdapter offerAdapter = new OfferAdapter();

    AdListener adListener;

    private static class OfferHolder {
        private static final OfferAd INSTANCE = new OfferAd();
    }

    public static OfferAd getInstance() {
        return OfferHolder.INSTANCE;
    }

    private OfferAd() {
        loadAd();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // A new OfferAdCallbacks bound to this instance replaces the listener before every load.
        offerAdapter.setListener(new OfferAdCallbacks(this));
        offerAdapter.loadAd(AppContext.context);
    }
    
    public boolean hasOffer(int appId) {
        return OfferAdapter.hasOffer(appId);
    }

    public void show(int appId) {
        try {
            if (offerAdapter != null) {
                offerAdapter.show(appId);
            }
        } catch (Exception e) {
            EwLog.logError("offer show e", e);
        }
    }

    public void showTask(int appId) {
        try {
            if (offerAdapter != null) {
                offerAdapter.showTask(appId);
            }
        } catch (Exception e) {
            EwLog.logError("offer showTask e", e);
        }
    }

    public void destroy() {
        try {
            if (offerAdapter != null) {
                offerAdapter.destroy();
            }
        } catch (Exception e) {
            EwLog.logError("offer destory e", e);
        }
    }

    public String getPlacementId() {
        return "offer";
    }
}

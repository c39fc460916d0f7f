/*
 * Interstitial adapter whose inner holder keeps the zone id, the loaded AdColonyInterstitial and
 * the SDK listener. The outer methods wrap each holder call and report exceptions through the
 * callback. The first loadAd builds and binds the holder, and every loadAd then requests a new
 * interstitial. InterstitialListener fills the holder and sets the adapter's ready and loading
 * flags.
 */
package com.ew.sdk.nads.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.InterstitialAdapter;

public final class InterstitialAd2 extends InterstitialAdapter {
    private InterstitialHolder holder;

    @Override
    public void loadAd() {
        try {
            // The holder is built once, so onPrepare fires only on the first load; later loads
            // reuse its zone and listener.
            if (holder == null) {
                holder = new InterstitialHolder();
                holder.bindAd(adBase);
                callback.onPrepare(adBase);
            }
            holder.requestAd();
        } catch (Exception e) {
            callback.onError(adBase, "AdColonyInterstitial loadAd error!", e);
        }
    }

    @Override
    public boolean isReady() {
        try {
            return holder != null && holder.isReady();
        } catch (Exception e) {
            callback.onError(adBase, "ready error!", e);
        }
        return false;
    }

    @Override
    public void show(String page) {
        try {
            if (holder != null) {
                holder.show(page);
            }
        } catch (Exception e) {
            callback.onError(adBase, "showInterstitial error!", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            if (holder != null) {
                holder.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class InterstitialHolder {
        final InterstitialAd2 owner = InterstitialAd2.this;
        private String zoneId = "";
        AdColonyInterstitial interstitial;
        AdColonyInterstitialListener listener = new InterstitialListener(this);
        AdBase adBase;

        public void bindAd(AdBase adBase) {
            this.adBase = adBase;

            // Same "<prefix>_<zone>" split as the other adapters; the SDK is configured here if
            // the shared flag is still false.
            String[] ids = adBase.adId.split("_");
            if (ids.length == 2) {
                zoneId = ids[1];
                if (!AdCommonConfig.initialized){
                    AdColonyInitializer.initialize();
                }
            }
        }

        public void requestAd() {
            callback.onRequest(adBase);
            AdColony.requestInterstitial(zoneId,listener);
        }

        public boolean isReady() {
            // An expired interstitial counts as not ready even while the ready flag is still set.
            return interstitial != null && ready && !interstitial.isExpired();
        }

        public void show(String page) {
            try {
                if (interstitial != null) {
                    // The page is recorded on the ad before showing, so the callbacks fired during
                    // display pass an AdBase that carries it.
                    adBase.page = page;
                    interstitial.show();
                }
            } catch (Exception e) {
                callback.onError(adBase, "showInterstitial error!", e);
            }
        }

        public void destroy() {
            try {
                if (interstitial != null) {
                    interstitial.destroy();
                    interstitial = null;
                    // ready is cleared only when an interstitial was held; with none, destroy
                    // changes nothing.
                    ready = false;
                }
            } catch (Exception e) {
                callback.onError(adBase, "destroy error!", e);
            }
        }
    }
}

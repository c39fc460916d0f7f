/*
 * Native adapter that requests a medium-rectangle AdColony native view for a zone taken from the
 * ad id, and places the view in the adapter's container when bindView is called. An inner holder
 * keeps the zone, the SDK listener and the filled view. NativeListener fills the view and sets the
 * adapter's ready and loading flags. The outer methods create the holder on the first load, pass
 * bind, pause, resume and destroy to it, and report any exception through the callback.
 */
package com.ew.sdk.nads.adcolony;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.NativeAdapter;

public final class NativeAd2 extends NativeAdapter {
    private NativeHolder holder;

    @Override
    public void loadAd() {
        try {
            // Built once per adapter, so onPrepare fires only on the first loadAd; each call still
            // issues a fresh request.
            if (holder == null) {
                holder = new NativeHolder();
                holder.bindAd(adBase);
                callback.onPrepare(adBase);
            }
            holder.requestAd();
        } catch (Exception e) {
            callback.onError(adBase, "AdcolonyNative loadAd error!", e);
        }
    }

    @Override
    public void bindView(String page) {
        try {
            if (holder != null) {
                // Does nothing until loadAd has created the holder.
                holder.attachView(page);
            }
        } catch (Exception e) {
            callback.onError(adBase, "bindView error!", e);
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
    public void onPause() {
        super.onPause();
        try {
            if (holder != null) {
                holder.pauseAd();
            }
        } catch (Exception e) {
            callback.onError(adBase, "onPause error!", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (holder != null) {
                holder.resumeAd();
            }
        } catch (Exception e) {
            callback.onError(adBase, "onResume error!", e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            if (holder != null) {
                holder.destroyAd();
            }
        } catch (Exception e) {
            callback.onError(adBase, "onDestroy error!", e);
        }
    }

    @Override
    public String getName() {
        return "adcolony";
    }

    class NativeHolder {
        final NativeAd2 owner = NativeAd2.this;
        private String zoneId = "";
        AdColonyNativeAdView nativeView;
        /**
         * One listener per holder, created with it, so every request from this adapter reports
         * back to the same holder.
         */
        AdColonyNativeAdViewListener listener = new NativeListener(this);
        AdBase adBase;

        public void bindAd(AdBase adBase) {
            this.adBase = adBase;

            // An id like "key_zone7" selects zone "zone7"; with any other number of parts the zone
            // stays empty.
            String[] ids = adBase.adId.split("_");
            if (ids.length == 2) {
                zoneId = ids[1];
                if (!AdCommonConfig.initialized){
                    AdColonyInitializer.initialize();
                }
            }
        }

        public void requestAd() {
            try {
                callback.onRequest(adBase);
                AdColony.requestNativeAdView(zoneId,listener, AdColonyAdSize.MEDIUM_RECTANGLE);
            } catch (Exception e) {
                callback.onError(adBase, "loadAd error!", e);
            }
        }

        public void attachView(String page) {
            // container and height are fields of NativeAdapter; with no container, or no filled
            // view, the call leaves everything as it is.
            if (container != null) {
                if (nativeView != null) {
                    adBase.page = page;
                    // Clears whatever the container held before, so only this ad view is shown.
                    container.removeAllViews();
                    // The width wraps the view, the height comes from the adapter's height field,
                    // and the rule centres the ad in its parent.
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,height);
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    nativeView.setLayoutParams(rl);
                    container.addView(nativeView);
                    // Keeps focus from passing into the ad view's children.
                    container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
            }
        }

        public boolean isReady() {
            // Unlike the interstitial holders there is no expiry check: a stored view with ready
            // set counts as ready.
            return nativeView != null && ready;
        }

        public void pauseAd() {
            if (nativeView != null) {
                try {
                    nativeView.pause();
                } catch (Exception e) {
                    callback.onError(adBase, "pause", e);
                }
            }
        }

        public void resumeAd() {
            if (nativeView != null) {
                try {
                    nativeView.resume();
                } catch (Exception e) {
                    callback.onError(adBase, "resume", e);
                }
            }
        }

        /**
         * Exceptions from the SDK's destroy are reported to the callback instead of being thrown.
         */
        public void destroyAd() {
            if (nativeView != null) {
                try {
                    nativeView.destroy();
                } catch (Exception e) {
                    callback.onError(adBase, "destroy", e);
                }
            }
        }
    }
}

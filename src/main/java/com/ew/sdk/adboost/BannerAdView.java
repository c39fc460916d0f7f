/*
 * A bottom-centred layout that loads and shows a banner through SelfAdView, using ADAPTIVE size
 * unless setAdSize is called first. loadAd hands the adapter the current size and a
 * BannerAdListener bound to this view before the load starts. setAdSize and setAdListener must
 * therefore come before loadAd to affect that load.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.core.SelfAdView;
import com.ew.sdk.adboost.listener.AdListener;

public class BannerAdView extends RelativeLayout {

    private final SelfAdView bannerAdapter = new SelfAdView();
    AdListener adListener;
    boolean isReady;

    View view;

    AdSize2 adSize = AdSize2.ADAPTIVE;

    public String getPlacementId() {
        return "banner";
    }

    public BannerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }


    public void setAdSize(AdSize2 adSize) {
        this.adSize = adSize;
    }

    public void loadAd() {
        // Cleared on every load; nothing in this class sets it back to true.
        this.isReady = false;
        bannerAdapter.setAdType(adSize);
        bannerAdapter.setListener(new BannerAdListener(this));
        bannerAdapter.loadAd(getContext());
    }

    public boolean isReady() {
        return isReady;
    }

    public void showAd() {
        if (bannerAdapter != null) {
            bannerAdapter.show();
        }
    }

    public void destroy() {
        removeAllViews();
        view = null;
    }
}

/*
 * Loads and hands out a single InMobi banner for the ad manager. loadAd reads the banner slot from
 * InMobiUtil, builds a fresh InMobiBanner sized by getAdSize and pinned bottom-centre, and starts
 * the load. InMobiBannerListener later flips the shared ready and loading flags. getBannerView
 * returns the view only once per successful load, because it clears ready as it hands the view
 * out.
 */
package com.ew.sdk.nads.inmobi;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.nads.adapter.BannerAdapter;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.util.DensityUtil;
import com.ew.sdk.util.EwLog;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBannerAdapter extends BannerAdapter {

    private final String displayName = "InMoBi banner";

    private InMobiBanner bannerView;

    /**
     * One listener instance is reused for every banner this adapter creates.
     */
    private BannerAdEventListener adListener = new InMobiBannerListener(this);

    @Override
    public void loadAd() {
        try {
            String bannerPlaceId = InMobiUtil.bannerSlot;
            // An empty slot returns quietly, with no start callback and no error.
            if (TextUtils.isEmpty(bannerPlaceId)) {
                EwLog.debug("InMoBi bannerplaceId id is null...");
                return;
            }
            // A non-numeric slot throws NumberFormatException, which is caught below and reported
            // through onError; zero or negative ids skip loading without any callback.
            long placeId = Long.parseLong(bannerPlaceId);
            if (placeId > 0) {
                createBanner(placeId);
                // createBanner leaves bannerView null when AppContext2.context is null, so then no
                // load or start callback happens.
                if (bannerView != null) {
                    this.bannerView.load();
                    this.loading = true;
                    if (EwLog.isDebug()) {
                        EwLog.debug("InMoBi banner start load");
                    }
                    this.adCallback.onLoadStart(this.adData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.adCallback.onError(this.adData, "InMoBi banner start load error", e);
        }
    }

    @Override
    public View getBannerView() {
        EwLog.debug("InMoBi banner show, ready:" + this.ready);
        if (this.ready) {
            this.ready = false;
            return this.bannerView;
        }
        return null;
    }

    @Override
    public boolean isReady() {
        if (this.ready) {
            return true;
        }
        return false;
    }

    private void createBanner(long placeId) {
        if (this.bannerView != null) {
            this.bannerView = null;
        }
        if (AppContext2.context != null) {
            this.bannerView = new InMobiBanner(AppContext2.context, placeId);
            this.bannerView.setListener(this.adListener);
            this.bannerView.setLayoutParams(createLayoutParams());
            // Auto refresh is off, so each new banner comes only from an explicit loadAd.
            this.bannerView.setEnableAutoRefresh(false);
            this.bannerView.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        }
    }

    private RelativeLayout.LayoutParams createLayoutParams() {
        int adWidth = 320;
        int adHeight = 50;
        int[] adSize = getAdSize();
        if (adSize.length == 2) {
            adWidth = adSize[0];
            adHeight = adSize[1];
        }
        if (EwLog.isDebug()) {
            EwLog.debug("InMoBi banner width:" + adWidth + " height:" + adHeight);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // Bottom of the parent, centred horizontally.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layoutParams;
    }

    /*按屏幕和配置返回横幅的宽和高（像素）*/
    private int[] getAdSize() {
        int[] size = new int[2];
        // Tablets take precedence over every configured size. Otherwise sizeType 0 forces 320x50
        // dp, and any other sizeType picks by AdSize.adSize, with width MATCH_PARENT for the 728
        // and 468 units.
        if (DensityUtil.isTablet(AppContext2.context)) {
            size[0] = dpToPx(640);
            size[1] = dpToPx(100);
        } else if (AdConfig2.sizeType == 0) {//默认值：320 x 50
            size[0] = dpToPx(320);
            size[1] = dpToPx(50);
        } else if (AdSize.adSize == AdSize.AdSizeUnit.ADSIZE_UNIT_728) {
            size[0] = ViewGroup.LayoutParams.MATCH_PARENT;
            size[1] = dpToPx(90);
        } else if (AdSize.adSize == AdSize.AdSizeUnit.ADSIZE_UNIT_468) {
            size[0] = ViewGroup.LayoutParams.MATCH_PARENT;
            size[1] = dpToPx(60);
        } else {
            size[0] = dpToPx(320);
            size[1] = dpToPx(50);
        }
        return size;
    }

    private int dpToPx(int dp) {
        // Scales dp by AdSize.density, so 50 dp at density 2.0 gives 100 px; a density of zero or
        // less leaves the value unscaled.
        return AdSize.density > 0 ? (int) (dp * AdSize.density) : dp;
    }

    @Override
    public String getPlatformName() {
        return "inmobi";
    }
}

/*
 * Base for interstitial adapters. It adds showAd, a placement check that accepts every id unless
 * overridden, and a helper that sizes the media layout.
 */
package com.ew.sdk.ads.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ew.sdk.R;
import com.ew.sdk.utils.DeviceUtil;
import com.ew.sdk.ads.common.AdSize;

public abstract class InterstitialAdAdapter extends AdAdapter {

    /**
     * On tablets it fits a 480x800 frame into 90% of the screen, centres it, and caps the media
     * width at a 1024x500 image fitted in that frame; on phones the cap is the screen width. For
     * example, a 1200x1920 screen gives 1080x1728 and a scale of 2.16, so the frame is 1036.8x1728
     * and the cap is 1036. adView must contain ew_nativeAdMedia, and ew_rootLayout on tablets.
     */
    public static void adjustMediaLayout(ViewGroup adView) {
        ImageView nativeAdMedia = adView.findViewById(R.id.ew_nativeAdMedia);
        if (DeviceUtil.isTablet()) {
            float sw = AdSize.getWidthPixels() * 0.9f;
            float sh = AdSize.getHeightPixels() * 0.9f;

            float w = 480f, h = 800f;
            float dw = 1024f, dh = 500f;

            float scale;
            if (w / h < sw / sh) {
                scale = sh / h;
            } else {
                scale = sw / w;
            }

            w = w * scale;
            h = h * scale;
            float md = 1024f;
            if (dw / dh < w / h) {
                md = h / dh * md;
            } else {
                md = w / dw * md;
            }

            RelativeLayout rootLayout = adView.findViewById(R.id.ew_rootLayout);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams((int) w, (int) h);
            rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(rootParams);
            nativeAdMedia.setMaxWidth((int) md);
        } else {
            nativeAdMedia.setMaxWidth(AdSize.getWidthPixels());
        }
    }

    public abstract void showAd(String placementId);

    public boolean isPlacementValid(String placementId) {
        return true;
    }
}

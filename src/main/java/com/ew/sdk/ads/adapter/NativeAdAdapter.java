/*
 * Native adapters render into one RelativeLayout container, which layoutAd then scales and moves
 * to a requested box on screen. The container is created on the first loadAd at 320x250 times
 * AdSize.density and reused after that. loadAd must therefore run before layoutAd, and before
 * getAdView returns anything but null. layoutAd calls renderAd first, fits the container to the
 * box with one uniform scale, and places it by translation, rotating it for orientations 3 and 5.
 */
package com.ew.sdk.ads.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.utils.ViewTransform;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.model.AdData;
import com.ew.sdk.plugin.AppContext;

public abstract class NativeAdAdapter extends AdAdapter {
    public int containerWidth = 0;
    public int containerHeight = 0;
    public RelativeLayout adContainer;

    @Override
    public void loadAd(AdData adData) {
        super.loadAd(adData);
        if (adContainer == null) {
            // 容器的默认的大小
            containerWidth = (int) (AdSize.density * 320);
            containerHeight = (int) (AdSize.density * 250);
            adContainer = new RelativeLayout(AppContext.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
            adContainer.setLayoutParams(params);
            adContainer.setBackgroundColor(AdCommonConfig.backgroundColor);
        }
    }

    /**
     * A size of -1 means full screen, with width and height swapped for any orientation other than
     * 0; a position of -1 means centred. Orientations other than 0, 3 and 5 get the scale but no
     * translation or rotation.
     */
    public void layoutAd(int customWidth, int customHeight, int x, int y, String placementId) {
        renderAd(placementId);

        // 获取自定义的宽高，-1 表示使用屏幕尺寸
        if (AdCommonConfig.orientation == 0) {
            // 竖屏状态
            if (customWidth == -1) {
                customWidth = AdSize.getWidthPixels();
            }
            if (customHeight == -1) {
                customHeight = AdSize.getHeightPixels();
            }

        } else {
            // 横屏状态
            if (customWidth == -1) {
                customWidth = AdSize.getHeightPixels();
            }
            if (customHeight == -1) {
                customHeight = AdSize.getWidthPixels();
            }
        }

        // The layout size stays at the base container size; only the scale changes the drawn size.
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = containerHeight;

        // Example: a 640x500 container in a 1080x1920 box compares a ratio of 1.28 with 0.5625.
        // Width decides, so the scale is 1.6875 and the drawn size is 1080x843.75.
        float scale;
        if ((containerWidth * 1.0f / (containerHeight * 1.0f)) < ((customWidth * 1.0f) / (customHeight * 1.0f))) {
            // 依赖容器的高
            scale = customHeight * 1.0f / containerHeight;
        } else {
            // 依赖容器的宽
            scale = customWidth * 1.0f / containerWidth;
        }
        ViewTransform.setScaleX(adContainer, scale);
        ViewTransform.setScaleY(adContainer, scale);

        // Translation centres the scaled size inside the box, giving 0 and 538.125 in that
        // example. Offset is half the growth from scaling, giving 220 and 171.875.
        float realWidth = containerWidth * scale;
        float realHeigth = containerHeight * scale;
        float translationX = (customWidth - realWidth) / 2;
        float translationY = (customHeight - realHeigth) / 2;
        float offsetX = (realWidth - containerWidth) / 2;
        float offsetY = (realHeigth - containerHeight) / 2;

        switch (AdCommonConfig.orientation) {
            case 0:
                // 0 竖屏，-1 表示居中
                if (x == -1) {
                    x = (AdSize.getWidthPixels() - customWidth) / 2;
                }
                if (y == -1) {
                    y = (AdSize.getHeightPixels() - customHeight) / 2;
                }
                ViewTransform.setTranslationX(adContainer, x + translationX + offsetX);
                ViewTransform.setTranslationY(adContainer, -(y + translationY + offsetY));
                break;
            case 3:
                // 3 横屏
                float offsetReal = (containerWidth - containerHeight) / 2.0f;
                if (x == -1) {
                    x = (AdSize.getHeightPixels() - customWidth) / 2;
                } else {
                    x = AdSize.getHeightPixels() - customWidth - x;
                }
                if (y == -1) {
                    y = (AdSize.getWidthPixels() - customHeight) / 2;
                }
                ViewTransform.setTranslationX(adContainer, y + translationY + offsetY - offsetReal);
                ViewTransform.setTranslationY(adContainer, -(x + translationX + offsetX + offsetReal));
                ViewTransform.setRotation(adContainer, 90);
                break;
            case 5:
                // 5 横屏
                offsetReal = (containerWidth - containerHeight) / 2.0f;
                if (x == -1) {
                    x = (AdSize.getHeightPixels() - customWidth) / 2;
                }
                if (y == -1) {
                    y = (AdSize.getWidthPixels() - customHeight) / 2;
                } else {
                    // Orientation 5 mirrors y instead of x and rotates by -90.
                    y = AdSize.getWidthPixels() - customHeight - y;
                }
                ViewTransform.setTranslationX(adContainer, y + translationY + offsetY - offsetReal);
                ViewTransform.setTranslationY(adContainer, -(x + translationX + offsetX + offsetReal));
                ViewTransform.setRotation(adContainer, -90);
                break;
        }
    }

    public abstract void renderAd(String placementId);

    public View getAdView() {
        return adContainer;
    }
}

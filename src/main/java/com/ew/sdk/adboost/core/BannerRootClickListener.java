package com.ew.sdk.adboost.core;

import android.view.View;

/**
 * Whole-view click on the banner layout.
 */
class BannerRootClickListener implements View.OnClickListener {
    final SelfAdView view;

    BannerRootClickListener(SelfAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.click();
    }
}

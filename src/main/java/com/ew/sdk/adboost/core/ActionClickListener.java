package com.ew.sdk.adboost.core;

import android.view.View;

/**
 * Call-to-action button click on the native layout.
 */
class ActionClickListener implements View.OnClickListener {
    final SelfAdView view;

    ActionClickListener(SelfAdView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.click();
    }
}

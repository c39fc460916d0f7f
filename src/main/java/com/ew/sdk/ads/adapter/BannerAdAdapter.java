/*
 * Banner adapter base; AdAdapter tests for this type to tag ads as banner.
 */
package com.ew.sdk.ads.adapter;

import android.view.View;

public abstract class BannerAdAdapter extends AdAdapter {

    public abstract View getAdView();
}

/*
 * Builds a self-served ad view from stored ad data and reports it through an AdEventListener.
 * loadAd keeps the context and renders either a native medium-rectangle layout or a banner layout,
 * binding title, description, image and a randomly worded action button; no data means NO_FILL. A
 * finished view is handed over by posting an AdReadyNotifier, and clicks from all four click
 * listeners funnel into click(), which passes the ad to AdClickTracker and tracks it. render reads
 * the type and listener, so both are set before loadAd; a null type takes the banner path.
 */
package com.ew.sdk.adboost.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.adboost.AdConfig2;
import com.ew.sdk.adboost.AdError;
import com.ew.sdk.adboost.AdSize2;
import com.ew.sdk.adboost.model.AdConfigManager;
import com.ew.sdk.adboost.model.AdDataProvider;
import com.ew.sdk.adboost.model.AdInfo;
import com.ew.sdk.adboost.model.SelfAdData;
import com.ew.sdk.adboost.model.SelfImageInfo;
import com.ew.sdk.adboost.tracker.AdClickTracker;
import com.ew.sdk.adboost.tracker.AdEventTracker;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.plugin.PluginConfig;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.util.ImageLoader;

import java.util.Random;

public class SelfAdView implements AdInstance {

    /**
     * MEDIUM_RECTANGLE selects the native layout; any other value, including null, selects the
     * banner.
     */
    private AdSize2 adType;

    public void setAdType(AdSize2 adType) {
        this.adType = adType;
    }

    /**
     * Package-visible so AdReadyNotifier can call onViewReady; when it is null, render neither
     * reports errors nor delivers the view.
     */
    AdEventListener listener;

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private Context context;

    public void loadAd(Context context) {
        this.context = context;
        render();
    }

    private SelfAdData adData;
    /**
     * Last inflated view, read by AdReadyNotifier; each render overwrites it.
     */
    View view;

    private void render() {
        if (adType == AdSize2.MEDIUM_RECTANGLE) {
            /* 设置布局 */
            int layoutResid = -1;
            AdInfo config = AdConfigManager.getInstance().getAdInfo("native");
            if (config != null && config.getLayout() != null) {
                String layout = config.getLayout();
                // Unknown or missing layout names fall back to the default below.
                switch (layout) {
                    case "n1":
                        layoutResid = R.layout.ew_native_1;
                        break;
                }
            }
            if (layoutResid == -1) {
                layoutResid = R.layout.ew_native_1;
            }

            // The native branch inflates with the application context, while the banner branch
            // uses the context given to loadAd.
            LayoutInflater inflater = (LayoutInflater) AppContext.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without an inflater render returns with no listener callback at all.
            if (inflater == null) {
                return;
            }
            // Inflating with a null root drops the layout's root params, so explicit MATCH_PARENT
            // params are set next.
            view = inflater.inflate(layoutResid, null);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);

            /* 获取数据 */
            adData = AdDataProvider.getAdData("native");

            SelfImageInfo images = null;
            if (adData != null) {
                // Only an image of type "l" qualifies; data without one counts as no fill.
                images = adData.getRandomImageByType("l");
            }

            // Missing data or a missing image both end here with NO_FILL; the inflated view stays
            // in the field but is never delivered.
            if (images == null) {
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
                return;
            }

            /* 获取view并且绑定数据 */
            TextView adTitle = view.findViewById(R.id.ew_adTitle);
            TextView adDesc = view.findViewById(R.id.ew_adDesc);
            ImageView adMedia = view.findViewById(R.id.ew_adMedia);
            TextView adAction = view.findViewById(R.id.ew_adAction);

            if (adTitle != null) {
                adTitle.setText(adData.title);
            }
            if (adDesc != null) {
                adDesc.setText(adData.sdesc);
            }
            if (adMedia != null && adData != null) {
                // res is set to the chosen image path; show() later overwrites it with the icon.
                adData.res = images.imgurl;
                // The full URL is the resource host joined with the relative image path.
                ImageLoader.getInstance().load(PluginConfig.buildUrl(PluginConfig.RESOURCE_HOST, images.imgurl), adMedia);
            }
            if (adAction != null) {
                // The action label is picked at random on each render, one of two strings with
                // equal odds.
                if (new Random().nextInt(2) == 0) {
                    adAction.setText(R.string.ew_play_now);
                } else {
                    adAction.setText(R.string.ew_start_now);
                }
                adAction.setOnClickListener(new ActionClickListener(this));
            }
            view.setOnClickListener(new RootClickListener(this));
        } else {
            // The banner path checks its data before inflating, so no view is built on no fill.
            adData = AdDataProvider.getAdData("banner");
            if (adData == null) {
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
                return;
            }

            /* 设置布局 */
            int layoutResid = -1;
            AdInfo config = AdConfigManager.getInstance().getAdInfo("banner");
            if (config != null && config.getLayout() != null) {
                String layout = config.getLayout();
                switch (layout) {
                    case "b1":
                        layoutResid = R.layout.ew_banner_1;
                        break;
                }
            }
            if (layoutResid == -1) {
                layoutResid = R.layout.ew_banner_1;
            }
            view = View.inflate(context, layoutResid, null);


            /* 获取view并且绑定数据 */
            ImageView adIcon = view.findViewById(R.id.ew_adIcon);
            TextView adTitle = view.findViewById(R.id.ew_adTitle);
            TextView adDesc = view.findViewById(R.id.ew_adDesc);
            TextView adAction = view.findViewById(R.id.ew_adAction);

            // Binding errors are caught and logged, and the ready notification below still fires
            // with a partly bound view.
            try {
                if (adIcon != null) {
                    adData.res = adData.icon;
                    ImageLoader.getInstance().load(adData.iconurl, adIcon);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adIcon.getLayoutParams();
                    if (params != null) {
                        // For a 50 px banner height, padding is 10, so the icon is 40 by 40 px
                        // with a 5 px margin on each side.
                        int height = adType.toHeightPx(context);
                        int padding = (int) (height * 0.2);
                        params.width = params.height = height - padding;
                        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
                    }
                }
                if (adTitle != null) {
                    adTitle.setText(adData.title);
                }
                if (adDesc != null) {
                    adDesc.setText(adData.sdesc);
                }
                if (adAction != null) {
                    if (new Random().nextInt(2) == 0) {
                        adAction.setText(R.string.ew_play_now);
                    } else {
                        adAction.setText(R.string.ew_start_now);
                    }
                    adAction.setOnClickListener(new BannerActionClickListener(this));
                }
                view.setOnClickListener(new BannerRootClickListener(this));
            } catch (Exception e) {
                EwLog.error("loadad e ", e);
            }
        }

        // The view is posted, not delivered directly, so onViewReady runs from the handler after
        // render returns.
        if (listener != null) {
            /* 通知视图已经准备完毕 */
            AppContext2.handler.post(new AdReadyNotifier(this));
        }
    }

    /**
     * Logs and, with the data module present, tracks an impression; no-op before data is loaded.
     */
    public void show() {
        if (adData != null) {
            try {
                EwLog.log("adboost", "banner", null, "show==>" + adData.pkgname);
                // This sets res to the icon for both ad types, including native ads whose render
                // stored the image path.
                adData.res = adData.icon;
                if (AdConfig2.dataModulePresent) {
                    AdEventTracker.track("banner", null, "show", adData);
                }
            } catch (Exception e) {
                EwLog.error(e);
            }
        }
    }

    /**
     * Shared target of all four click listeners and a no-op before data is loaded; it calls
     * AdClickTracker with the context stored by loadAd, then notifies the listener, then tracks
     * the click when the data module is present.
     */
    final void click() {
        if (adData != null) {
            EwLog.log("adboost", "banner", null, "click==>" + adData.pkgname);
            AdClickTracker.handleClick(context, adData, "banner");
            if (listener != null) {
                listener.onClicked(this);
            }
            if (AdConfig2.dataModulePresent) {
                AdEventTracker.track("banner", null, "click", adData);
            }
        }
    }
}

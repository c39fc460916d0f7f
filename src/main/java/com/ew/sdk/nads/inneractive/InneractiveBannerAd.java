/*
 * Loads an Inneractive banner into a LinearLayout that the host gets from createView. load takes
 * the spot id from the part of adId after its single underscore. On the first call only, it builds
 * the layout, spot and unit controller, and then it sends the request.
 * InneractiveBannerRequestListener then binds the view and sets ready, and
 * InneractiveBannerEventsListener reports impressions and clicks. Both listeners read and write
 * this object's spot, bannerView, ready and callback.
 */
package com.ew.sdk.nads.inneractive;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.BannerAdapter;
import com.ew.sdk.nads.manager.AdConfig;
import com.ew.sdk.plugin.AppContext;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;

public class InneractiveBannerAd extends BannerAdapter
{
    /**
     * The same layout is reused across loads; the request listener binds each loaded ad into it.
     */
    LinearLayout bannerView;
    /**
     * The request listener compares the spot it receives against this field and treats any other
     * spot as a failed load.
     */
    InneractiveAdSpot spot;
    @Override
    public void load()
    {
        this.adId = ((AdBase) this.ad).adId;
        if (!InneractiveSdkInit.initialized)
        {
            // The SDK is initialized lazily, on the first load that finds it not yet initialized.
            InneractiveSdkInit.init();
        }
        String sid = "";
        // Only an id with exactly one underscore yields a spot id: "app_123" gives "123", while
        // "123" or "a_b_c" leave it empty.
        String[]adIdParts = this.adId.split("_");
        if (adIdParts.length == 2)
        {
            sid = adIdParts[1];
        }
        if (TextUtils.isEmpty(sid))
        {
            if (EwLog.isDebugEnabled())
            {
                EwLog.logEvent("InnerActiveBanner", "loadAd", this.ad.name, "banner", (((AdBase) this.ad).page), "inneractive spotid is null");
            }
            // A missing spot id ends load after an optional log, with no callback.
            return;
        }
        // 构建一个请求
        InneractiveAdRequest request = new InneractiveAdRequest(sid);

        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "loadAd", this.ad.name, "banner", (((AdBase) this.ad).page), "inneractive Banner init spotId: " + sid);
        }

        // The view, spot, controller and request listener are built only on the first load and
        // reused after that.
        if (this.spot == null)
        {
            this.bannerView = new LinearLayout(AppContext.context);
            this.bannerView.setGravity(Gravity.CENTER);
            this.bannerView.setBackgroundResource(android.R.color.transparent);
            // 根据 adsize 构建layoutParams
            if (AdConfig.bannerSizeType == 0)
            {
                // 320x50
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(((int) (320.0F * AdSize.density)), ((int) (50.0F * AdSize.density)));
                // This fixed 320 by 50 dp size is chosen whenever bannerSizeType is 0, before
                // adSize is checked; at density 2.0 it is 640 by 100 pixels.
                this.bannerView.setLayoutParams(layoutParams);
            }
            else if (AdSize.adSize == AdSize.AdSizeUnit.ADSIZE_UNIT_728)
            {
                // 728x90
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90.0F * AdSize.density));
                this.bannerView.setLayoutParams(layoutParams);
            }
            else
            {
                // match_parent x 50
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50.0F * AdSize.density));
                this.bannerView.setLayoutParams(layoutParams);
            }

            // 创建一个unit controller
            InneractiveAdViewUnitController adViewContentController = new InneractiveAdViewUnitController();
            // 创建广告 slot/spot
            this.spot = InneractiveAdSpotManager.get().createSpot();
            // 在slot中添加controller
            this.spot.addUnitController(adViewContentController);
            // 设置监听器
            this.spot.setRequestListener(createRequestListener());
        }
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveBanner", "loadAd", this.ad.name, "banner", (((AdBase) this.ad).page), "inneractive Banner loadAd start");
        }
        try
        {
            // Covers the case where createSpot returned null, which ends load without a request.
            if (this.spot == null)
            {
                this.loading = false;
                if (EwLog.isDebugEnabled())
                {
                    EwLog.logEvent("InnerActiveBanner", "loadAd", this.ad.name, "banner", (((AdBase) this.ad).page), "inneractive Banner loadAd error params empty");
                }
                return;
            }
            spot.requestAd(request);
            // onLoadStart comes after requestAd, so a request that throws only logs and reports no
            // start.
            callback.onLoadStart(this.ad);
        }
        catch (Exception ex)
        {
            this.loading = false;
            EwLog.logError("loadAd error", ex);
        }
    }

    private InneractiveAdSpot.RequestListener createRequestListener()
    {
        return new InneractiveBannerRequestListener(this);
    }

    //创建监听器
    final InneractiveAdViewEventsListener createEventsListener()
    {
        return new InneractiveBannerEventsListener(this);
    }

    @Override
    public boolean isReady()
    {
        return ready;
    }

    @Override
    public View createView()
    {
        ready = false;
        // Handing out the view clears ready, so isReady reports false until the next successful
        // load; the layout is the same object each time.
        return this.bannerView;
    }

    @Override
    public String getNetworkName()
    {
        return "inneractive";
    }
}

/*
 * Loads and shows an Inneractive fullscreen interstitial. Each load that finds a spot id builds a
 * new spot whose fullscreen unit controller holds a video content controller. It attaches the
 * shared events listener and a new request listener, then requests the ad.
 * InneractiveInterstitialRequestListener sets ready and calls onLoaded, and show asks the
 * controller to display. InneractiveInterstitialEventsListener reports impressions, clicks and
 * dismissal, and destroys the spot on dismissal.
 */
package com.ew.sdk.nads.inneractive;

import android.text.TextUtils;

import com.ew.sdk.log.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.InterstitialAdapter;
import com.ew.sdk.plugin.AppContext;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class InneractiveInterstitialAd extends InterstitialAdapter
{

    /**
     * Package-visible so the events listener can destroy it on dismissal.
     */
    InneractiveAdSpot spot;
    // fullscreen
    private InneractiveFullscreenUnitController fullscreenController;
    /**
     * One events listener serves every load, since it reaches the ad only through this owner.
     */
    private InneractiveFullscreenAdEventsListener eventsListener = new InneractiveInterstitialEventsListener(this);

    @Override
    public void load()
    {
        adId = ((AdBase) ad).adId;
        if (!InneractiveSdkInit.initialized)
        {
            InneractiveSdkInit.init();
        }
        if (EwLog.isDebugEnabled())
        {
            EwLog.logEvent("InnerActiveInterstitial", "loadAd", getNetworkName(), "interstitial", null, "adId：" + adId);
        }
        String sid = "";
        // Same spot id rule as the banner: "app_123" gives "123", and anything that does not split
        // into exactly two parts leaves it empty.
        String[] adIdParts = adId.split("_");
        if (adIdParts.length == 2)
        {
            sid = adIdParts[1];
        }
        if (TextUtils.isEmpty(sid))
        {
            // A missing spot id ends load silently, with no callback and no flag change.
            return;
        }
        try
        {
            //初始化
            spot = InneractiveAdSpotManager.get().createSpot();
            // A new spot, fullscreen controller and video controller replace the previous ones on
            // each load, so show drives the controller of the latest load.
            fullscreenController = new InneractiveFullscreenUnitController();
            InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
            videoController.setEventsListener(createVideoListener());
            fullscreenController.addContentController(videoController);
            //设置事件监听
            fullscreenController.setEventsListener(eventsListener);
            //创建请求监听并设置监听,添加spot
            spot.addUnitController(fullscreenController);
            spot.setRequestListener(new InneractiveInterstitialRequestListener(this));
            //开始加载
            InneractiveAdRequest request = new InneractiveAdRequest(sid);
            spot.requestAd(request);
        }
        catch (Exception ex)
        {
            // Exceptions are logged and reported to the callback; flags stay unchanged.
            EwLog.logError("loadAd error", ex);
            callback.onError(ad, "loadAd error", ex);
        }
    }

    //忽略视频内容监听
    private VideoContentListener createVideoListener()
    {
        return new InneractiveVideoContentListener(this);
    }

    @Override
    public void show(String page)
    {
        // page is not used, and show runs whenever a controller exists, whatever the ready flag
        // says.
        if (fullscreenController != null)
        {
            // Displayed with the context held in AppContext.
            fullscreenController.show(AppContext.context);
        }
    }

    @Override
    public boolean isReady()
    {
        return ready;
    }

    @Override
    public String getNetworkName()
    {
        return "inneractive";
    }
}

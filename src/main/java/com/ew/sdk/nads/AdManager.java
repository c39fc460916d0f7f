/*
 * Keeps one shared manager of ad adapters for the interstitial, video, banner and native ad types.
 * prepare registers the fineadboost adapters and refreshes the config. initDataConfig then starts
 * the platform SDKs, opens the cache gate and posts the first cache and bidding requests. Adapter
 * callbacks routed back through adapterListener update failedCache and post more cache requests,
 * so caching keeps going without further calls. Show methods take a ready adapter from
 * AdCtrlManager, record it in shownAds and post view work to AppContext2.mainHandler. mutexHide
 * and mutexShow then hide and restore banner and native around interstitials, using the
 * nativeMutex flag.
 */
package com.ew.sdk.nads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ew.sdk.ads.AdsListener;
import com.ew.sdk.ads.FallbackListener;
import com.ew.sdk.ads.adapter.SdkAvailability;
import com.ew.sdk.ads.common.AdCommonConfig;
import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.adapter.AdAdapterFactory;
import com.ew.sdk.nads.adapter.BiddingAdapter;
import com.ew.sdk.nads.adapter.InterstitialAdapter;
import com.ew.sdk.nads.adapter.adboost.AdBoostBannerAdapter;
import com.ew.sdk.nads.adapter.adboost.AdBoostInterstitialAdapter;
import com.ew.sdk.nads.adapter.adboost.AdBoostNativeAdapter;
import com.ew.sdk.nads.adcolony.AdColonyInitializer;
import com.ew.sdk.nads.adapter.applovin.AppLovinInitializer;
import com.ew.sdk.nads.adapter.appnext.AppnextInitializer;
import com.ew.sdk.nads.adapter.inmobi.InmobiInitializer;
import com.ew.sdk.nads.adapter.inneractive.InneractiveInitializer;
import com.ew.sdk.nads.ironsource.IronSourceManager;
import com.ew.sdk.nads.adapter.mobvista.MobvistaInitializer;
import com.ew.sdk.nads.tapjoy.TapjoySdk;
import com.ew.sdk.nads.adapter.vungle.VungleInitializer;
import com.ew.sdk.nads.cache.BannerManager;
import com.ew.sdk.nads.cache.NativeManager;
import com.ew.sdk.nads.data.BidAdWrapper;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.listener.AdAdapterListener;
import com.ew.sdk.nads.manager.AdCacheManager;
import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.nads.manager.AdCtrlManager;
import com.ew.sdk.nads.manager.ConflictRuleChecker;
import com.ew.sdk.nads.stats.AdDebugLogger;
import com.ew.sdk.nads.stats.SparseArrayUtil;
import com.ew.sdk.plugin.AppContext2;
import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.util.EwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager {
    /**
     * Bidding permission per type string, all four starting false; processBidding stops early
     * while a type's entry is false and sets it back to false after sending a win or a loss.
     * Nothing in this class sets an entry to true.
     */
    public static HashMap<String, Boolean> canBidMap = new HashMap<>();

    static {
        canBidMap.put("interstitial", false);
        canBidMap.put("video", false);
        canBidMap.put("native", false);
        canBidMap.put("banner", false);
    }

    /**
     * Adapters of one type, keyed by getAdKey (the hash of name plus "_" plus adId), except the
     * fineadboost adapters, which sit under "fineadboost".hashCode().
     */
    public SparseArray<AdAdapter> interstitialAds = new SparseArray<>(7);
    public SparseArray<AdAdapter> bannerAds = new SparseArray<>(7);
    public SparseArray<AdAdapter> nativeAds = new SparseArray<>(7);
    public SparseArray<AdAdapter> videoAds = new SparseArray<>(7);
    /**
     * Type hash to that type's adapter array; resetAd, dispatchAdapterAction and the lookups in
     * getCachedAdapter and loadCachedAds all walk through this map.
     */
    public SparseArray<SparseArray<AdAdapter>> adsByType = new SparseArray<>(4);
    /**
     * Per type hash, the ads whose last load failed; loadCachedAds passes the list to
     * AdCacheManager.getAbleAds, and it is emptied on close, on readiness checks and on reset.
     */
    public SparseArray<CopyOnWriteArrayList<AdBase>> failedCache = new SparseArray<>(4);
    /**
     * Per type hash, the adapter last handed out for display; destroyAdapter destroys and drops
     * it, and mutexShow tests it to see whether a banner or native is on screen.
     */
    public SparseArray<AdAdapter> shownAds = new SparseArray<>(4);
    public FallbackListener fallbackListener = null;
    /**
     * Set to true while a native ad has hidden the banner or was restored after an interstitial,
     * and false once an interstitial hides the native; showBanner and mutexShow read it.
     */
    public boolean nativeMutex = false;
    AdsListener listener;
    private boolean isInited = false;
    /**
     * Both handlers are driven by message codes 1 to 4 for interstitial, video, banner and native,
     * with 0 for any other type string.
     */
    private Handler cacheHandler = new BiddingCheckHandler(this);
    private Handler delayHandler = new RandomLoadHandler(this);
    public AdAdapterListener adapterListener = new AdListenerAdapter(this);

    private AdManager() {
        // Other methods look these arrays up with adType.hashCode(), so each AdType constant has
        // to equal the hash of its type string or the lookups find nothing.
        adsByType.put(AdType.TYPE_INTERSTITIAL_HASH, interstitialAds);
        adsByType.put(AdType.TYPE_VIDEO_HASH, videoAds);
        adsByType.put(AdType.TYPE_BANNER_HASH, bannerAds);
        adsByType.put(AdType.TYPE_NATIVE_HASH, nativeAds);
    }

    /**
     * 初始化AdBoost
     */
    private void initFineAdBoost() {
        // The AdBoost adapters are keyed by the plain "fineadboost" hash rather than getAdKey, so
        // getCachedAdapter never returns them; loadCachedAds reaches them directly by that key.
        // The interstitial one is skipped when adBoostInterstitialOff is set.
        if (SdkAvailability.isSdkAvailable("fineadboost")) {
            fallbackListener = FallbackListener.getInstance();
            bannerAds.put("fineadboost".hashCode(), AdBoostBannerAdapter.create());
            if (!AdCommonConfig.adBoostInterstitialOff) {
                interstitialAds.put("fineadboost".hashCode(), AdBoostInterstitialAdapter.create());
            }
            nativeAds.put("fineadboost".hashCode(), AdBoostNativeAdapter.create());
        }
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        // Screen size is measured before the banner and native layouts are attached, so the
        // layouts attached next can rely on it.
        AdSize.init(activity);
        BannerManager.getInstance().attachLayout(activity);
        NativeManager.getInstance().attachLayout(activity);
    }

    public void onResume(Activity activity) {
        // Adapters get onResume before IronSource and before a pending config refresh, which can
        // change which ads later cache passes use.
        dispatchAdapterAction(0);
        if (SdkAvailability.isSdkAvailable("ironsrc")) {
            IronSourceManager.onResume(activity);
        }
        if (AdConfig2.getInstance().needRefresh) {
            AdConfig2.getInstance().refresh();
        }
    }

    public void onPause(Activity activity) {
        dispatchAdapterAction(1);
        if (SdkAvailability.isSdkAvailable("ironsrc")) {
            IronSourceManager.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        // Destroys every registered adapter, not only the shown ones, and then detaches the banner
        // and native layouts from this activity.
        dispatchAdapterAction(2);

        BannerManager.getInstance().detachLayout(activity);
        NativeManager.getInstance().detachLayout(activity);
    }

    public void onLaunch() {
    }

    public void prepare() {
        // AdBoost adapters are registered first, so a config refresh that leads on to cache passes
        // already finds them in adsByType.
        initFineAdBoost();
        AdConfig2.getInstance().refresh();
    }

    private boolean dataConfigInited = false;

    public void initDataConfig() {
        try {
            if (AdConfig2.getInstance().hasAds()) {
                // A snapshot of the config list is taken, so the loop below works on a fixed list
                // even if the config list changes while SDKs start.
                CopyOnWriteArrayList<PriorityAd> adsList = new
                        CopyOnWriteArrayList<>(AdConfig2.getInstance().getAdsList());
                int size = adsList.size();
                for (int i = 0; i < size; i++) {
                    PriorityAd ad = adsList.get(i);
                    // An SDK is started only for entries whose frequency check passes; entries
                    // that fail it start nothing here.
                    if (AdCtrlManager.getInstance().checkAdFrequency(ad.type, ad.name)) {
                        startAdapter(ad);
                    }
                }
                // Stale failure marks from before the config load are dropped, so the first cache
                // pass tries every ad again.
                failedCache.clear();
                if (EwLog.isDebug()) {
                    EwLog.debug("NGAds_AdManager_initDataConfig, will do cache Ad: banner" +
                            "|interstitial|native|video");
                }
                // The flag has to be set before the posts below, because postCacheRequest drops
                // every request until it is true. If hasAds is false or an exception is thrown
                // first, the flag stays false and all cache requests stay blocked.
                dataConfigInited = true;
                //开始缓存广告
                //banner
                postCacheRequest("banner", "initDataConfig");
                requestBidding("banner");
                //interstitial
                postCacheRequest("interstitial", "initDataConfig");
                requestBidding("interstitial");
                //video
                postCacheRequest("video", "initDataConfig");
                requestBidding("video");
                //native
                postCacheRequest("native", "initDataConfig");
                requestBidding("native");
            }
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    public void scheduleCacheRequest(String adType) {
        // Maps the type string to the message code that RandomLoadHandler receives; unknown types
        // get 0.
        int what = 0;
        switch (adType) {
            case "interstitial":
                what = 1;
                break;
            case "video":
                what = 2;
                break;
            case "banner":
                what = 3;
                break;
            case "native":
                what = 4;
                break;
            default:
                what = 0;
                break;
        }
        // 在min与max之间随机取延迟秒数，min为0时直接使用max
        int range = AdConfig2.maxBiddingRequestTime - AdConfig2.minBiddingRequestTime;
        int delayTime;
        if (AdConfig2.minBiddingRequestTime == 0) {
            delayTime = AdConfig2.maxBiddingRequestTime;
        } else {
            // With min 5 and max 15 the range is 10, nextInt(11) gives 0 to 10, and the delay is 5
            // to 15 seconds, max included. The message is sent after delayTime * 1000
            // milliseconds.
            delayTime = new Random().nextInt(range + 1) + AdConfig2.minBiddingRequestTime;
        }
        EwLog.log("AdManager", adType + "  " + "开启随机时间去重新拉回执...random时间，注意！！！！在->: "
                + delayTime + " 秒后才开始 ", "bidding_request_max_time时间: " + AdConfig2.maxBiddingRequestTime,
                "bidding_request_min_time时间: " + AdConfig2.minBiddingRequestTime);
        delayHandler.sendEmptyMessageDelayed(what, delayTime * 1000);
    }

    public void cancelScheduledRequest(String adType) {
        int what = 0;
        switch (adType) {
            case "interstitial":
                what = 1;
                break;
            case "video":
                what = 2;
                break;
            case "banner":
                what = 3;
                break;
            case "native":
                what = 4;
                break;
            default:
                what = 0;
                break;
        }
        // Only removes the delayed random-time request from delayHandler; retry messages in
        // cacheHandler are left alone.
        delayHandler.removeMessages(what);
    }

    public void scheduleCacheRetry(String adType) {
        int what = 0;
        switch (adType) {
            case "interstitial":
                what = 1;
                break;
            case "video":
                what = 2;
                break;
            case "banner":
                what = 3;
                break;
            case "native":
                what = 4;
                break;
            default:
                what = 0;
                break;
        }
        // The retry always fires 30 seconds later on cacheHandler, with no random spread, unlike
        // scheduleCacheRequest.
        long delayMillis = 30000;
        cacheHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeCacheMessages(String adType) {
        int what = 0;
        switch (adType) {
            case "interstitial":
                what = 1;
                break;
            case "video":
                what = 2;
                break;
            case "banner":
                what = 3;
                break;
            case "native":
                what = 4;
                break;
            default:
                what = 0;
                break;
        }
        // cacheHandler is set in the field initializer, so this check only matters if something
        // later sets it to null.
        if (cacheHandler != null) {
            cacheHandler.removeMessages(what);
        }
    }

    // [Bidding]开始去重新拉取bidding 广告
    public void stopCache(String adType) {
        // Both pending timers for the type are dropped before a fresh bidding load starts, so no
        // delayed request follows the new one.
        cancelScheduledRequest(adType);
        removeCacheMessages(adType);
        requestBidding(adType);
    }

    public void requestBidding(String adType) {
        // Bidding
        ArrayList<PriorityAd> list = AdConfig2.getInstance().adsMap.get(adType.hashCode());
        // Only the first "fbidding" entry of the type is used, and the method returns after it
        // even when no adapter could be built. A type with no config list, or with no bidding
        // entry, does nothing.
        if (list != null) {
            for (PriorityAd ad : list) {
                if ("fbidding".equals(ad.name)) {
                    // The request is recorded before the adapter is built, so it is counted even
                    // if getAdapter returns null.
                    AdConfig2.getInstance().recordRequest(ad.type);
                    AdAdapter adapter = getAdapter(ad);
                    if (adapter != null) {
                        adapter.setListener(adapterListener);
                        adapter.load(ad);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 初始化平台的sdk
     */
    private void startAdapter(AdBase ad) {
        // Platform SDKs are started only for the names tested below; any other name does nothing.
        // Most branches return on a match. The vungle branch does not, so the inmobi and ironsrc
        // checks still run after it, but their name tests cannot match "vungle".
        if (SdkAvailability.isSdkAvailable("adcolony")) {
            if ("adcolony".equals(ad.name)) {
                AdColonyInitializer.initialize();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("applovin")) {
            if ("applovin".equals(ad.name) || "alnative".equals(ad.name)) {
                AppLovinInitializer.initialize();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("appnext")) {
            if ("appnext".equals(ad.name) || "annative".equals(ad.name)) {
                AppnextInitializer.initialize();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("mobvista")) {
            if ("mobvista".equals(ad.name)) {
                MobvistaInitializer.initialize();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("tapjoy")) {
            if ("tapjoy".equals(ad.name)) {
                TapjoySdk.init();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("inneractive")) {
            if ("inneractive".equals(ad.name)) {
                InneractiveInitializer.initialize();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("vungle")) {
            if ("vungle".equals(ad.name)) {
                VungleInitializer.initialize();
            }
        }
        if (SdkAvailability.isSdkAvailable("inmobi")) {
            if ("inmobi".equals(ad.name)) {
                InmobiInitializer.initialize();
                return;
            }
        }
        if (SdkAvailability.isSdkAvailable("ironsrc")) {
            // The initialized flag keeps IronSource from being started a second time when several
            // ironsrc entries pass through here.
            if ("ironsrc".equals(ad.name) && !IronSourceManager.initialized) {
                IronSourceManager.initSdk();
            }
        }
    }

    public void postCacheRequest(String adType, String tag) {
        // Cache requests made before initDataConfig has run with ads are dropped, not queued;
        // later callbacks or an explicit call have to request again.
        if (!dataConfigInited) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_[cache]_fail_hasInitDataConfig: "
                        + dataConfigInited
                        + ", wait for inited dataConfig!_type: " + adType + "_tag:" + tag);
            }
            return;
        }
        CacheAdRunnable runnable = new CacheAdRunnable(this, adType, tag);
        // The cache pass runs on the main handler, so it happens later and on the main thread,
        // whatever thread called this.
        AppContext2.mainHandler.post(runnable);
    }

    public void loadCachedAds(String adType) {
        if (TextUtils.isEmpty(adType)) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_[cache]_adType is empty!!!");
            }
            return;
        }

        // The type hash selects the adapter array; the AdBoost adapter for the type, if
        // registered, is loaded first whenever it is not ready, whatever the config lists.
        final int type = adType.hashCode();
        int fineadboost = "fineadboost".hashCode();
        SparseArray<AdAdapter> arr = adsByType.get(type);
        if (SparseArrayUtil.hasKey(arr, fineadboost)) {
            AdAdapter adBoost = arr.get(fineadboost);
            if (adBoost != null) {
                adBoost.setListener(adapterListener);
                if (!adBoost.isReady("")) {
                    adBoost.load(adBoost.getAd());
                }
            }
        }

        // The request is recorded before the list of loadable ads is fetched, so it counts even
        // when that list turns out empty.
        AdConfig2.getInstance().recordRequest(adType);
        List<PriorityAd> adsDatas = AdCacheManager.getInstance()
                .getAbleAds(adType, failedCache.get(type));
        if (adsDatas == null || adsDatas.isEmpty()) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_[cache]_need cache ads are null! " + adType);
            }
            return;
        }

        final int size = adsDatas.size();
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdManager_[cache]_" + adType + "_adsDatas.size:" + size);
        }

        boolean hasAutoSuccess = false;
        // Insertion order is kept, so loads start in the order getAbleAds returned. containsKey
        // relies on PriorityAd equality, so a repeated entry keeps the adapter of its first
        // occurrence.
        LinkedHashMap<PriorityAd, AdAdapter> adapters = new LinkedHashMap<>(size);

        PriorityAd ad;
        AdAdapter adAdapter;
        for (int i = 0; i < size; i++) {
            ad = adsDatas.get(i);
            adAdapter = getAdapter(ad);
            if (adAdapter != null) {
                if (!adapters.containsKey(ad)) {
                    if (EwLog.isDebug()) {
                        AdDebugLogger.logAdState("NGAds_AdManager_[getAd]: ", ad);
                    }
                    adapters.put(ad, adAdapter);
                }
            }
        }

        for (Map.Entry<PriorityAd, AdAdapter> e : adapters.entrySet()) {
            ad = e.getKey();
            if (EwLog.isDebug()) {
                AdDebugLogger.logAdState("NGAds_AdManager_[cacheAd]: ", ad);
            }
            adAdapter = e.getValue();
            if (adAdapter != null) {
                adAdapter.setListener(adapterListener);
                AdBase lastAd = adAdapter.getAd();
                // An adapter that holds no ad, or is not ready for this adId, is cleared from the
                // failure list and loaded again. A ready one just takes the new config entry as
                // its ad and is treated as an automatic success.
                if (lastAd == null || !adAdapter.isReady(ad.adId)) {
                    //广告没准备好，从失败列表移除后重新加载
                    removeFromCache(ad);
                    adAdapter.load(ad);
                } else {
                    adAdapter.setAd(ad);
                    hasAutoSuccess = true;
                    // The load time is stamped now, because the ad was already loaded and no load
                    // callback will do it.
                    ad.adLoadedTime = System.currentTimeMillis();
                    onAutoSuccess(ad);
                }
            }
        }
        // At least one ad was already ready, so another cache pass is posted to the main handler
        // after this one ends.
        if (hasAutoSuccess) {
            postCacheRequest(adType, "AutoSuccess");
        }
    }

    public AdAdapter getAdapter(PriorityAd ad) {
        // The adapter is reused when the type array already holds one under getAdKey; otherwise
        // the factory builds one and it is stored under that key. Two entries with the same name
        // and adId therefore share one adapter.
        AdAdapter adAdapter = getCachedAdapter(ad);
        if (adAdapter == null) { // 判空过滤，避免重复创建
            adAdapter = AdAdapterFactory.create(ad);
            if (adAdapter != null) {
                // 缓存adapter
                int type = ad.type.hashCode();
                SparseArray<AdAdapter> arr = adsByType.get(type);
                // When the type has no array, a new one is made and filled, but it is not put into
                // adsByType, so the next lookup will not find this adapter.
                if (arr == null) {
                    arr = new SparseArray<>(7);
                }
                arr.put(getAdKey(ad), adAdapter);
            }
        }
        return adAdapter;
    }

    void onCacheSuccess(AdBase ad) {
        try {
            int type = ad.type.hashCode();
            // A successful load clears the matching failure mark, so getAbleAds no longer sees
            // this ad as failed. A new cache pass is then posted.
            if (SparseArrayUtil.hasKey(failedCache, type)) {
                CopyOnWriteArrayList<AdBase> failed = failedCache.get(type);
                AdBase successed = findSameAd(failed, ad);
                if (successed != null) {
                    failed.remove(successed);
                }
            }
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_successCache_[cache]_name: " + ad.name
                        + "_type: " + ad.type);
            }
            postCacheRequest(ad.type, "success");
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    private void removeFromCache(AdBase ad) {
        try {
            int type = ad.type.hashCode();
            // Removes the failure mark of a matching ad, matched by identity or by type, name and
            // adId; a type with no failure list is skipped.
            if (SparseArrayUtil.hasKey(failedCache, type)) {
                CopyOnWriteArrayList<AdBase> failed = failedCache.get(type);
                AdBase expired = findSameAd(failed, ad);
                if (expired != null) {
                    failed.remove(expired);
                }
            }
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    private void onAutoSuccess(AdBase ad) {
        if (EwLog.isDebug()) {
            AdDebugLogger.logAdState("NGAds_AdManager_[autoSuccess] ", ad);
        }
        try {
            int type = ad.type.hashCode();
            if (SparseArrayUtil.hasKey(failedCache, type)) {
                CopyOnWriteArrayList<AdBase> failed = failedCache.get(type);
                AdBase successed = findSameAd(failed, ad);
                if (successed != null) {
                    failed.remove(successed);
                }
            }
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    void onCacheFail(AdBase ad) {
        try {
            int type = ad.type.hashCode();
            CopyOnWriteArrayList<AdBase> failed;
            // The failure list for a type is created on its first failure. containsAd keeps
            // duplicates out, so an ad that fails twice is listed once.
            if (SparseArrayUtil.hasKey(failedCache, type)) {
                failed = failedCache.get(type);
            } else {
                failed = new CopyOnWriteArrayList<>();
                failedCache.put(type, failed);
            }
            boolean has = AdCacheManager.getInstance().containsAd(failed, ad);
            if (!has) {
                failed.add(ad);
            }
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_failCache_[cache]_name: " + ad.name
                        + "_type: " + ad.type);
            }
            // A new cache pass follows each failure, so the next candidate of the type is tried.
            postCacheRequest(ad.type, "fail");
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    void onAdClosed(AdBase ad) {
        try {
            int type = ad.type.hashCode();
            // The closed ad no longer counts as shown, which is what mutexShow then checks for the
            // other types.
            if (SparseArrayUtil.hasKey(shownAds, type)) {
                shownAds.remove(type);
            }
            // mutexShow runs before the failure list is cleared and the cache pass is posted, so
            // hidden banner or native ads are restored first.
            mutexShow(ad);
            if (SparseArrayUtil.hasKey(failedCache, type)) {
                CopyOnWriteArrayList<AdBase> failed = failedCache.get(type);
                // Closing an ad clears every failure mark of its type, so the next pass retries
                // all of them.
                failed.clear();
            }
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_adClosed_[cache]_name: " + ad.name
                        + "_type: " + ad.type);
            }
            postCacheRequest(ad.type, "adclosed");
        } catch (Exception e) {
            EwLog.error(e);
        }
    }

    //=============================================================================================

    // banner
    public boolean isBannerReady() {
        // An empty page is passed; like the other readiness checks, a negative answer also posts a
        // cache request and restarts bidding.
        return checkReady("banner", "");
    }

    public void showBanner(final Activity activity, final int gravity) {
        // While native holds the mutex, a banner shows only if ConflictRuleChecker reports no
        // conflict for it.
        if (getInstance().nativeMutex &&
                !ConflictRuleChecker.getInstance().checkConflict("banner", "")) {
            if (EwLog.isDebug()) {
                EwLog.log("NGAds_AdManager", "showBanner",
                        null, "banner",
                        null,
                        "show banner failed because banner_native_mutex = 1 and nativeShow = true");
            }
            return;
        }
        // View work is posted to the main handler, so the banner appears later even when called
        // from the main thread.
        ShowBannerRunnable runnable = new ShowBannerRunnable(this, activity, gravity);
        AppContext2.mainHandler.post(runnable);
    }

    public void showBannerBottom(final Activity activity) {
        showBanner(activity, Gravity.BOTTOM);
    }

    public void hideBanner() {
        HideBannerRunnable runnable = new HideBannerRunnable(this);
        AppContext2.mainHandler.post(runnable);
    }

    // interstitial
    public boolean isInterstitialReady(String page) {
        // The page goes to AdCtrlManager's choice of adapter; a not-ready result also starts
        // caching and a new bidding request.
        return checkReady("interstitial", page);
    }

    public void showInterstitial(AdAdapter ad, String page) {
        if (ad != null) {
            try {
                // The adapter is recorded and the page is set on its ad before mutexHide, which
                // reads that page for the banner and native rules. The cast to InterstitialAdapter
                // fails for other adapter kinds, and the catch only logs it.
                shownAds.put("interstitial".hashCode(), ad);
                ad.getAd().page = page;
                mutexHide(ad.getAd()); //将其他可能的正在打开的广告先隐藏
                ((InterstitialAdapter) ad).show(page);
            } catch (Exception e) {
                EwLog.error(e);
            }
        } else {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_show interstitial fail!");
            }
            postCacheRequest("interstitial", "before");
        }
    }

    public void showInterstitialAd(final String page) {
        // Returns when both the gap (still inside the show interval) and the frequency limit
        // block the page; canShowInterstitial is true exactly then.
        if (getInstance().canShowInterstitial(page, true)) {
            return;
        }
        // The adapter is recorded in shownAds now, but the page is set and the ad shown later,
        // inside the posted PageAdRunnable.
        final AdAdapter ad = getReadyAdapter("interstitial", page);
        if (ad != null) {
            shownAds.put("interstitial".hashCode(), ad);
            PageAdRunnable runnable = new PageAdRunnable(this, ad, page);
            AppContext2.mainHandler.post(runnable);
        } else {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_show interstitial fail!");
            }
            // A missing interstitial triggers both a cache pass and a fresh bidding load through
            // stopCache.
            postCacheRequest("interstitial", "show interstitial");
            stopCache("interstitial");
        }
    }

    public boolean canShowInterstitial(String page, boolean needGapCtl) {
        boolean isInInterval = false;
        boolean checkFrequency = false;
        // "home" and "switchin" skip both checks, leaving both flags false, so the result is false
        // and showInterstitialAd goes on for those pages. Passing needGapCtl false sets
        // isInInterval true, so only the frequency check decides.
        if (!"home".equals(page) && !"switchin".equals(page)) {
            isInInterval = !needGapCtl || AdCtrlManager.getInstance()
                    .isInInterval("interstitial", page);
            checkFrequency = AdCtrlManager.getInstance().canShow("interstitial", page, true);
        }
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdManager_showInterstitial_needGapCtl: " + needGapCtl
                    + "_GapCtrl: " + isInInterval + ",checkFrequency: " + checkFrequency);
        }
        return isInInterval && checkFrequency;
    }

    public void destroyInterstitial() {
        destroyAdapter("interstitial");
    }

    public void showInterstitialGift(final String page) {
        try {
            // Unlike showInterstitialAd, no gap or frequency check is made before taking the
            // adapter.
            final AdAdapter ad = getReadyAdapter("interstitial", page);
            if (ad != null) {
                // A ready AdBoost interstitial is not shown when CheckUtil.isValid is false; the
                // fallback listener gets the type instead and nothing is recorded.
                if (ad instanceof AdBoostInterstitialAdapter && !CheckUtil.isValid()) {
                    // AdBoost插屏不可展示时交给fallback处理
                    if (fallbackListener != null) {
                        fallbackListener.onFallback("interstitial");
                    }
                    return;
                }

                final AdBase adBase = ad.getAd();
                // True only when the ad's name hash is itself a key in interstitialAds, as with
                // the fineadboost adapter registered in initFineAdBoost; factory adapters are
                // keyed by getAdKey instead. Only then is the adapter recorded in shownAds.
                boolean canContinueHandle = (adBase != null
                        && !TextUtils.isEmpty(adBase.name)
                        && SparseArrayUtil.hasKey(interstitialAds, adBase.name.hashCode()));
                if (canContinueHandle) {
                    shownAds.put("interstitial".hashCode(), ad);
                }
                PageAdWithCacheRunnable runnable = new PageAdWithCacheRunnable(this, ad,
                        page, canContinueHandle, adBase);
                AppContext2.mainHandler.post(runnable);
            } else {
                if (EwLog.isDebug()) {
                    EwLog.debug("NGAds_AdManager_show interstitial Gift fail!");
                }
                postCacheRequest("interstitial", "gift");
            }
        } catch (Exception e) {
            if (EwLog.isDebug()) {
                EwLog.error("showInterstitialGift error!", e);
            }
        }
    }

    // video
    public boolean isVideoReady(String page) {
        // The page is passed through; a not-ready result also starts caching and a bidding request
        // for video.
        return checkReady("video", page);
    }

    public void showVideo(final String page, final boolean init) {
        final AdAdapter ad = getReadyAdapter("video", page);
        if (ad != null) {
            shownAds.put("video".hashCode(), ad);
            // The init flag and page go to the posted runnable; the adapter is recorded as shown
            // before it runs.
            SetAdFlagRunnable runnable = new SetAdFlagRunnable(this, ad, init, page);
            AppContext2.mainHandler.post(runnable);
        } else {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_showVideo fail!");
            }
            // A missing video triggers a cache pass and a fresh bidding load through stopCache.
            postCacheRequest("video", "video");
            stopCache("video");
        }
    }

    // native
    public boolean isNativeReady(String page) {
        // The page is passed through; a not-ready result also starts caching and a bidding request
        // for native.
        return checkReady("native", page);
    }

    public void showNative(final Activity activity, final int gravity, final int offsetX,
                           final int offsetY, final int layoutRdId, final String scene) {
        ShowNativeRunnable runnable = new ShowNativeRunnable(this, activity,
                gravity, offsetX, offsetY, layoutRdId, scene);
        AppContext2.mainHandler.post(runnable);
    }

    public void showNativeInGroup(final ViewGroup parent, final int layoutRdId, final String scene) {
        // The native is placed inside the given parent instead of at a screen position; the layout
        // resource and scene go to the posted runnable.
        ShowNativeInGroupRunnable runnable = new ShowNativeInGroupRunnable(this, parent, layoutRdId, scene);
        AppContext2.mainHandler.post(runnable);
    }

    public void hideNative() {
        HideNativeRunnable runnable = new HideNativeRunnable(this);
        AppContext2.mainHandler.post(runnable);
        // The shown native adapter is destroyed right away, and when called on the main thread
        // this happens before the posted hide runnable runs.
        destroyAdapter("native");
    }


    public AdAdapter getReadyAdapter(final String adType, String from) {
        // Every readiness check first empties the failure list of the type, so previously failed
        // ads become eligible again on the next cache pass.
        clearCache(adType);
        AdAdapter ad = AdCtrlManager.getInstance().getAdAdapter(adType, from);
        boolean isReady = (ad != null);
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdManager_getReadyAdAdapter_" + adType + "_isReady: " + isReady);
        }
        if (isReady) {
            return ad;
        }
        return null;
    }

    private boolean checkReady(String adType, String from) {
        // Not ready means a cache pass is posted and bidding restarted; a caller that polls this
        // often triggers that each time.
        boolean isReady = getReadyAdapter(adType, from) != null;
        if (!isReady) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdManager_has not "
                        + adType + "_[try cache]");
            }
            postCacheRequest(adType, "hasreadyad");
            stopCache(adType);
        }
        return isReady;
    }

    final void destroyAdapter(String adType) {
        if (adType == null) {
            return;
        }
        int type = adType.hashCode();
        AdAdapter adapter;
        // Only the adapter recorded as shown is destroyed; cached adapters of the same type are
        // kept.
        if (shownAds != null) {
            adapter = shownAds.get(type);
            if (adapter != null) {
                adapter.destroy();
                shownAds.remove(type);
            }
        }
    }


    // 互斥展示。。。
    public void mutexShow(AdBase cached) {
        // Runs after an ad closes. For an interstitial the native check comes first because it may
        // set nativeMutex, which the banner check right after reads. Restores are posted only for
        // types recorded in shownAds.
        if (cached == null) {
            return;
        }
        if ("interstitial".equals(cached.type)) {
            if (AdCtrlManager.getInstance()
                    .isNotMutexed("native:interstitial",
                            "native", cached.page)) {
                if (SparseArrayUtil.hasKey(shownAds, AdType.TYPE_NATIVE_HASH)) {
                    NativeInterstitialMutexRunnable runnable = new NativeInterstitialMutexRunnable(this);
                    AppContext2.mainHandler.post(runnable);
                    nativeMutex = true;
                    if (EwLog.isDebug()) {
                        EwLog.debug("NGAds_AdManager_mutexShow_native:interstitial");
                    }
                }
            }
            if (AdCtrlManager.getInstance()
                    .isNotMutexed("banner:interstitial",
                            "banner", cached.page)) {
                if (SparseArrayUtil.hasKey(shownAds, AdType.TYPE_BANNER_HASH)) {
                    // After the native was restored, the banner comes back only when isNotMutexed
                    // returns false for "banner:native"; otherwise the interstitial-specific
                    // banner restore runs.
                    if (nativeMutex) {
                        if (!AdCtrlManager.getInstance()
                                .isNotMutexed("banner:native",
                                        "banner", cached.page)) {
                            BannerMutexRunnable runnable = new BannerMutexRunnable(this);
                            AppContext2.mainHandler.post(runnable);
                            if (EwLog.isDebug()) {
                                EwLog.debug("NGAds_AdManager_mutexShow_banner:interstitial");
                            }
                        }
                    } else {
                        BannerInterstitialMutexRunnable runnable = new BannerInterstitialMutexRunnable(this);
                        AppContext2.mainHandler.post(runnable);
                        if (EwLog.isDebug()) {
                            EwLog.debug("NGAds_AdManager_mutexShow_banner:interstitial_oooo");
                        }
                    }
                }
            }
        } else if ("native".equals(cached.type)) {
            // When a native closes, a shown banner is restored if isNotMutexed returns true for
            // "banner:native".
            if (AdCtrlManager.getInstance()
                    .isNotMutexed("banner:native",
                            "banner", cached.page)) {
                if (SparseArrayUtil.hasKey(shownAds, AdType.TYPE_BANNER_HASH)) {
                    BannerNativeMutexRunnable runnable = new BannerNativeMutexRunnable(this);
                    AppContext2.mainHandler.post(runnable);
                    if (EwLog.isDebug()) {
                        EwLog.debug("NGAds_AdManager_mutexShow_banner:native");
                    }
                }
            }
        }
    }

    // 互斥隐藏
    public void mutexHide(AdBase cached) {
        // Runs before an ad shows: a true result from isNotMutexed for a pair hides the other type
        // of that pair. The ad's page decides the rule, so it has to be set before this call.
        if (cached == null) {
            return;
        }
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdManager_mutexHide_name: "
                    + cached.name + "_type: " + cached.type + "_page: " + cached.page);
        }
        if ("interstitial".equals(cached.type)) {
            if (AdCtrlManager.getInstance()
                    .isNotMutexed("banner:interstitial",
                            "banner", cached.page)) {
                BannerManager.getInstance().hideBanner();
                if (EwLog.isDebug()) {
                    EwLog.debug("NGAds_AdManager_mutexHide_banner:interstitial");
                }
            }
            if (AdCtrlManager.getInstance()
                    .isNotMutexed("native:interstitial",
                            "native", cached.page)) {
                NativeManager.getInstance().hideNative();
                // The native is now hidden by an interstitial, so the flag is cleared; mutexShow
                // sets it again when the native is restored.
                nativeMutex = false;
                if (EwLog.isDebug()) {
                    EwLog.debug("NGAds_AdManager_mutexHide_native:interstitial");
                }
            }
        } else if ("native".equals(cached.type)) {
            // The flag goes up for every native shown, whether or not the banner rule then hides
            // the banner.
            nativeMutex = true;
            if (AdCtrlManager.getInstance()
                    .isNotMutexed("banner:native",
                            "banner", cached.page)) {
                BannerManager.getInstance().hideBanner();
                if (EwLog.isDebug()) {
                    EwLog.debug("NGAds_AdManager_mutexHide_banner:native");
                }
            }
        }

    }

    //===============================[bidding机制]=====================================
    public AdAdapter getBiddingAdapter(String adType) {
        // Same lookup as requestBidding without loading: the first "fbidding" entry's adapter, or
        // null when the type has no list or no such entry.
        ArrayList<PriorityAd> ads = AdConfig2.getInstance().adsMap.get(adType.hashCode());
        if (ads != null) {
            for (PriorityAd ad : ads) {
                if ("fbidding".equals(ad.name)) {
                    return getAdapter(ad);
                }
            }
        }
        return null;
    }

    public void processBidding(String adType) {
        // Only the four keys from the static block are stored, and a false entry ends the check
        // here.
        if (!canBidMap.get(adType)) {
            EwLog.log("AdManager",
                    "判断canBid状态...", "checkFBidding", adType, null,
                    "当前状态为canBid = false, 逻辑停止返回 ->return");
            return;
        }
        AdAdapter biddingAdapter = getBiddingAdapter(adType);
        if (biddingAdapter == null) {
            return;
        }

        // The adapter for a "fbidding" entry is cast to BiddingAdapter, so the factory has to
        // build that kind for this name.
        BiddingAdapter fbAdBid = (BiddingAdapter) biddingAdapter;
        BidAdWrapper fbAdBidResponse = fbAdBid.getBidResponse();
        //如果回执为null，不能进行下一步步骤...
        if (fbAdBidResponse == null && !fbAdBid.isBidFinished()) {
            // No bid response and a bid still running means the comparison waits for a later call.
            EwLog.log("AdManager",
                    "不能进行比价", "fbAdBidResponse", adType, null,
                    "检测拉到的bidding的回执 == null  -> 返回return");
            return;
        }

        //如果回执已经拉取过广告了，就直接return
        if (fbAdBidResponse != null && fbAdBidResponse.facebookAd != null) {
            // A response that already carries a loaded ad needs no comparison; loadedFromBid is
            // reset and nothing is sent.
            biddingAdapter.loadedFromBid = false;
            EwLog.debug(adType + "该回执已经loadAdFromBid拉取过广告了！ -> return! 逻辑返回...");
            return;
        }

        //以下集合比价会将 Bidding 当做成一个广告平台进行排序比较！
        /*01-获取当前此类广告平台的所有广告*/
        ArrayList<PriorityAd> ads = AdConfig2
                .getInstance().adsMap.get(adType.hashCode());
        // classifyAds splits the config entries into loading, cached and other lists; only cached
        // and loading ones compete, and the bidding entry must be among them to be judged.
        ArrayList<AdBase> cacheAds = new ArrayList<>(4);
        ArrayList<AdBase> loading = new ArrayList<>(4);
        ArrayList<AdBase> others = new ArrayList<>(4);

        ArrayList<AdBase> adBases = new ArrayList<>(4);
        //02-分别添加进对应集合
        AdCacheManager.getInstance()
                .classifyAds(adType, ads, loading, cacheAds, others);
        //03-筛选出当前cacheAds以及loading的广告
        adBases.addAll(cacheAds);
        adBases.addAll(loading);

        //04-到这里就是：cacheAds和loading..  进行竞价...
        //如果cacheAds和loading都没有元素 则返回...
        if (adBases.size() == 0) {
            // With no cached or loading ad of this type, neither a win nor a loss is sent and
            // canBidMap is left as it was.
            EwLog.log("AdManager", "检测cacheAds == null || cacheAds.size() == 0",
                    "比价未果...", adType, null,
                    "其它比价未果...  -> 返回return");
            return;
        }

        //05-否则开始遍历.....cacheAds和loading..比拼竞价
        EwLog.log("AdManager", "缓存成功与正在loading的广告平台(包含bidding）...",
                "cacheAds和正在loading未果的集合", adType, null,
                "排序中..... ");
        // 按优先级与价格排序
        Collections.sort(adBases, AdCacheManager.getInstance().priorityComparator);
        // The loop below only logs the sorted order; it casts each entry to PriorityAd, as all of
        // them come from the config list.
        PriorityAd sortedAd = null;
        for (AdBase adBase : adBases) {
            sortedAd = (PriorityAd) adBase;
            EwLog.log("AdManager", "根据优先级以及价格对缓存的广告排完顺序后结果是...", "cacheAds和正在loading的平台", adType, null,
                    "cacheAd || loding..... " + sortedAd.name + "  优先级为：" + sortedAd.current_priority);
        }

        //总排序结束后直接判断优先级与价格最高的广告平台是否是bidding
        EwLog.log("AdManager", "开始外竞价...直接判断优先级与价格最高的平台是否是bidding，如果是bidding就比价成功",
                "fbAdBidResponse", adType, null,
                "Ad  VS  bidding...");
        //开始遍历...比较
        int cachedSize = 0;
        // Counts how many cached and loading ads sort ahead of the bidding entry. Example: [cached
        // A, fbidding] gives cachedSize 1 at fbidding, so a loss is sent. [fbidding, A] gives a
        // win. [loading B, fbidding] sends nothing and leaves canBid true for a later call.
        int loadingSize = 0;
        for (AdBase competitor : adBases) {
            if ("fbidding".equals(competitor.name)) {
                if (cachedSize > 0) {
                    //已经加载过 -> loss
                    fbAdBid.sendLoss(fbAdBidResponse);
                    canBidMap.put(adType, false);
                    EwLog.log("AdManager", "bidding外竞价失败", "fbidding", adType, null,
                            "Ad score > fbidding price fbidding send loss ");
                    EwLog.log("AdManager", "bidding外竞价失败...", "fbidding", adType, null,
                            "canBid = false;");
                    return;
                } else if (cachedSize == 0 && loadingSize == 0) {
                    //外无竞争 -> win
                    EwLog.log("AdManager", "bidding与缓存成功以及loading广告平台竞价成功", "fbidding", adType, null,
                            "bidding竞价成功... 价格为:" + ((PriorityAd) competitor).score);
                    fbAdBid.sendWin(fbAdBidResponse);
                    canBidMap.put(adType, false);
                    EwLog.log("AdManager", "bidding外竞价成功...", "fbidding", adType, null,
                            "canBid = false;");
                } else {
                    // 外有竞争...
                    EwLog.log("AdManager", "bidding....", "比价未果...", adType, null,
                            "其它比价未果... ");
                }
            } else {
                // Entries from the "others" list cannot reach here, since only cached and loading
                // ads were merged in; each competitor adds to one counter.
                if (cacheAds.contains(competitor)) {
                    cachedSize++;
                } else if (loading.contains(competitor)) {
                    loadingSize++;
                }
            }
        }
    }

    //=============

    public void resetAd() {
        // Every registered adapter is reset, AdBoost ones included, and the shown and failed
        // records are dropped, so the four cache passes below start from scratch. They are dropped
        // if initDataConfig has not opened the gate.
        final int size1 = adsByType.size();
        SparseArray<AdAdapter> adapters;
        if (size1 > 0) {
            for (int i = 0; i < size1; i++) {
                adapters = adsByType.valueAt(i);
                int size2 = adapters.size();
                if (size2 > 0) {
                    for (int j = 0; j < size2; j++) {
                        adapters.valueAt(j).reset();
                    }
                }
            }
        }
        shownAds.clear();
        failedCache.clear();
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdManager_resetAd_[cache] banner|interstitial|native|video");
        }
        postCacheRequest("interstitial", "reset");
        postCacheRequest("native", "reset");
        postCacheRequest("banner", "reset");
        postCacheRequest("video", "reset");
    }

    //==============

    public void clearCache(String adType) {
        // The list object stays in failedCache, only its entries are removed; a type without a
        // list is skipped.
        int type = adType.hashCode();
        CopyOnWriteArrayList<AdBase> failed = failedCache.get(type);
        if (failed != null) {
            failed.clear();
        }
    }

    private AdBase findSameAd(CopyOnWriteArrayList<AdBase> set, AdBase ad) {
        // Matches by identity first, then by equal type, name and adId. A null list or null ad
        // returns null, and null entries in the list are skipped.
        if (set == null || ad == null) {
            return null;
        }
        int size = set.size();
        AdBase got;
        for (int i = 0; i < size; i++) {
            got = set.get(i);
            if (got == ad) {
                return got;
            }
            if ((got != null) && ad.type.equals(got.type) && ad.name.equals(got.name)
                    && ad.adId.equals(got.adId)) {
                return got;
            }
        }
        return null;
    }

    /**
     * 获取缓存的广告实例
     */
    public AdAdapter getCachedAdapter(AdBase ad) {
        // Returns null for a null ad, an empty type, an empty adsByType or an ad the factory does
        // not support. Otherwise the adapter is read from the type array under getAdKey.
        if (ad == null || TextUtils.isEmpty(ad.type) || SparseArrayUtil.isEmpty(adsByType)) {
            return null;
        }
        if (!AdAdapterFactory.isSupported(ad)) {
            return null;
        }
        int key = ad.type.hashCode();
        SparseArray<AdAdapter> arr = adsByType.get(key);
        if (!SparseArrayUtil.isEmpty(arr)) {
            key = getAdKey(ad);
            return arr.get(key);
        }
        return null;
    }

    public int getAdKey(AdBase ad) {
        // Example: name "vungle" and adId "x1" give the key "vungle_x1".hashCode(); a null ad
        // gives 0. Two ads with the same name and adId map to the same key.
        return (ad != null) ? ((ad.name + "_" + ad.adId).hashCode()) : 0;
    }

    // 0: onResume, 1: onPause, 2: destroy
    private void dispatchAdapterAction(final int action) {
        // Walks every type array and every adapter in it, skipping null arrays and null adapters;
        // any action code outside 0 to 2 does nothing.
        if (adsByType == null) {
            return;
        }
        int size1 = adsByType.size();
        if (size1 <= 0) {
            return;
        }

        SparseArray<AdAdapter> adapters;
        for (int i = 0; i < size1; i++) {
            adapters = adsByType.valueAt(i);
            if (adapters == null) {
                continue;
            }
            int size2 = adapters.size();
            if (size2 <= 0) {
                continue;
            }
            AdAdapter adapter;
            for (int j = 0; j < size2; j++) {
                adapter = adapters.valueAt(j);
                if (adapter == null) {
                    continue;
                }
                switch (action) {
                    case 0:
                        adapter.onResume();
                        break;
                    case 1:
                        adapter.onPause();
                        break;
                    case 2:
                        adapter.destroy();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static class SingletonHolder {
        /**
         * The instance is created once, when getInstance first touches this holder class, and the
         * constructor registers the four type arrays at that time.
         */
        private static final AdManager INSTANCE = new AdManager();
    }

}

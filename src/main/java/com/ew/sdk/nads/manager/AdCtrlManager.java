/*
 * Decides whether an ad of a given type and placement may be shown and, if so, which ready adapter
 * serves it. getAdAdapter applies an app-wide delay check, CheckUtil blocking and, for every type
 * but native, a conflict check. getReadyAdapter then tries platform ads in priorityComparator
 * order, then the adapter stored under SdkAvailability.FINE_ADBOOST_HASH, and then platform ads
 * again for placements marked only by isSelfAd. The other methods are checks that delegate to
 * filter, limiter and timeout helpers, and AdCacheManager also calls them when choosing what to
 * cache.
 */
package com.ew.sdk.nads.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.adapter.SdkAvailability;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.data.KeyValueConfig;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.stats.SparseArrayUtil;
import com.ew.sdk.plugin.AppContext;
import com.ew.sdk.plugin.PluginConfig;
import com.ew.sdk.utils.CheckUtil;
import com.ew.sdk.utils.DLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @Description 统一广告服务集合，防止广告混乱的处理集合
 */

public class AdCtrlManager {

    private static class InstanceHolder {
        private static final AdCtrlManager instance = new AdCtrlManager();
    }

    public static AdCtrlManager getInstance() {
        return InstanceHolder.instance;
    }

    private AdCtrlManager() {

    }

    /**
     * @return 返回已经准备就绪的广告
     */
    public AdAdapter getAdAdapter(String adType, String placeId) {
		// Any failing gate returns null, which callers read as no ad available.
		boolean isDelay = AppContext.getInstance().isDelay();
		if (isDelay) {
			if (DLog.isDebug()) {
				DLog.d("NGAds_AdCtrlManager_getAdAdapter_isDelay:" + adType);
			}
			return null;
		}
		
		// 频率控制，广告管控
		boolean isBlock = CheckUtil.isBlocked(adType, placeId, null);
		if (isBlock) {
			if (DLog.isDebug()) {
				DLog.d("NGAds_AdCtrlManager_getAdAdapter_AdCtrl:" + adType);
			}
			return null;
		}
		
		
		/*
		 * native类广告的冲突取消
		 */
		if (!"native".equals(adType) && !ConflictRuleChecker.getInstance().checkConflict(adType, placeId)) {
			if (DLog.isDebug()) {
				DLog.d("NGAds_AdCtrlManager_getAdAdapter_AdMutex:" + adType);
			}
			return null;
		}
			

        return getReadyAdapter(adType, placeId);
    }

    /**
     * 先检查平台广告，后检查自身广告
     */
    public AdAdapter getReadyAdapter(String adType, String placeId) {

        final int cache_key = adType.hashCode();
        // When a placement is both platform and self, a failed platform search is followed by the
        // self adapter only; with neither flag set the result is null.
        boolean isPaltform = AdConfig2.getInstance().isPlatformAd(adType, placeId);
        if (isPaltform) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_getAdAdapter_Platform Ad:" + adType);
            }
            //平台广告来源
            AdAdapter platform = getPlatformAdapter(adType, placeId);
            if (platform != null) {
                return platform;
            }
        }

        //自身广告兜底检查
        boolean isSelfAd = AdConfig2.getInstance().isSelfAd(adType, placeId);
        if (isSelfAd) {
            SparseArray<AdAdapter> sparseArray = AdManager.getInstance().adsByType.get(cache_key);
            if (sparseArray != null) {
                // The self adapter sits under a fixed key in the type's adapter map rather than
                // one from getAdKey.
                AdAdapter inner = sparseArray.get(SdkAvailability.FINE_ADBOOST_HASH);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad:" + adType);
                }
                // Its own stored data is passed as the ad to check, since no config entry is used
                // for it.
                if (inner != null && isAdapterReady(inner.getAdData(), inner, adType)) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad: is ready!!!!" + adType);
                    }
                    return inner;
                }
            }

            //平台广告的兜底
            if (!isPaltform) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Self Ad is not filled, do paltform ads: " + adType);
                }
                return getPlatformAdapter(adType, placeId);
            }
        }

        if (DLog.isDebug()) {
            DLog.d("NGAds_AdCtrlManager_getAdAdapter_no able ad!!!!" + adType);
        }
        return null;
    }

    /**
     * 按分数排序后，返回第一个准备就绪的平台广告
     */
    private AdAdapter getPlatformAdapter(String adType, String placeId) {

        final int cacheKey = adType.hashCode();
        // Both configured entries and registered adapters for the type are needed, or there is
        // nothing to match.
        if (!SparseArrayUtil.hasKey(AdConfig2.getInstance().allAdDatas, cacheKey) || !SparseArrayUtil.hasKey(AdManager.getInstance().adsByType, cacheKey)) {
            return null;
        }
        SparseArray<AdAdapter> sparseArray = AdManager.getInstance().adsByType.get(cacheKey);

        // Entries are copied before sorting so the list held in AdConfig2 keeps its order.
        ArrayList<PriorityAd> adDatas = new ArrayList<>(7);
        adDatas.addAll(AdConfig2.getInstance().allAdDatas.get(cacheKey));

        Collections.sort(adDatas, AdCacheManager.getInstance().priorityComparator);

        // 遍历广告列表
        for (int j = 0, size = adDatas.size(); j < size; j++) {
            PriorityAd fitAd = adDatas.get(j);
            // Ads that have already reached max_impressions are skipped, matching the
            // hasImpressionsLeft check used for caching.
            if (fitAd.current_impressions.max_impressions <= fitAd.current_impressions.had_impressions) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_isMaxShow: true_name: " + fitAd.name + "_type: " + fitAd.type);
                }
                continue;
            }

            //检查此广告类型，点位，广告平台是否被排除
            boolean hasPermission = ListExclusionFilter.getInstance().isNotExcluded(adType, placeId, fitAd.name);
            if (!hasPermission) {
                continue;
            }
            //按广告key找出对应的适配器
            int adKey = AdManager.getInstance().getAdKey(fitAd);
            AdAdapter adAdapter = sparseArray.get(adKey);
            if (adAdapter == null) {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_adAdapter is null: _name: " + fitAd.name + "_type: " + fitAd.type + "_adid: " + fitAd.adId);
                }
                continue;
            }

            //除unityads、ironsrc视频、vungle外，保存的对象需要与正在加载的对象相同
            boolean isNeedReloadAd = "unityads".equals(fitAd.name) || ("video".equals(fitAd.type) && "ironsrc".equals(fitAd.name)) || "vungle".equals(fitAd.name);
            // Same matching rule as classifyAds in AdCacheManager.
            if (!isNeedReloadAd && !fitAd.isSameOne(adAdapter.getAdData())) {
                continue;
            }

            if (isAdapterReady(fitAd, adAdapter, adType)) {

                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCtrlManager_getAdAdapter_Platform Ad: " + adType + "_" + fitAd.name + " is ready !!!!");
                }
                // The winning config entry is stored on the adapter before it is returned.
                adAdapter.setAdData(fitAd);
                return adAdapter;
            }
        }

        return null;
    }

    /******** ********* ****************************************************************
     * ---------------------------------------  广告的准备条件  ------------------------
     * ********************************************************************************/

    /**
     * whether is in some adtype show interval
     */
    public boolean isInInterval(String adType, String placeId) {
        // Measures from the type's last show time, or from PluginConfig.startTime when none is
        // stored; the interval comes in seconds from the type's entry, else "default", and must
        // parse as an integer. Example: interval 30 and a show 10 s ago give 10000 < 30000, so
        // true.
        long currentTime = System.currentTimeMillis();
        long timeSec = 0;
        if (AdConfig2.getInstance().lastShowTimes.containsKey(adType)) {
            timeSec = AdConfig2.getInstance().lastShowTimes.get(adType);
        }

        if (timeSec == 0) {
            timeSec = PluginConfig.startTime;
        }

        long endingTime = 0;

        if (AdConfig2.getInstance().showIntervals.containsKey(adType)) {
            int value = Integer.parseInt(AdConfig2.getInstance().showIntervals.get(adType));
            endingTime = value * 1000;
        } else if (AdConfig2.getInstance().showIntervals.containsKey("default")) {
            int value = Integer.parseInt(AdConfig2.getInstance().showIntervals.get("default"));
            endingTime = value * 1000;
        }

        long elapsed = currentTime - timeSec;
        // True only while strictly inside the window; with no configured interval, endingTime is 0
        // and the result is always false.
        return elapsed > 0 && elapsed < endingTime;
    }

    /**
     * 检查服务器控制频率
     */
    public boolean checkAdFrequency(String adType, String adPlt) {
        // Passes unless BlacklistFilter blocks this type and network name.
        if (BlacklistFilter.getInstance().isNotBlocked(adType, adPlt)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 展示次数的重置
     */
    public void markShown(String adType, String placeId) {
        FrequencyLimiter.getInstance().resetImpressions(adType, placeId);
    }

    /**
     * 实时检查广告是否已准备就绪
     */
    public boolean isAdapterReady(AdBase fitAd, AdAdapter adAdapter, String adType) {
        // An adapter that is missing or has no data is never ready; otherwise
        // AdTimeoutHelper.isAdEffective decides.
        if (adAdapter == null || adAdapter.getAdData() == null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCtrlManager_isReady false! adAdapter is null or ad data is null");
            }
            return false;
        }
        return AdTimeoutHelper.getInstance().isAdEffective(fitAd, adAdapter, adType);
    }

    /**
     * 是否需要移除adns的黑名单(能否进入缓存)
     */
    public boolean isNotMutexed(String adType, String placeId, String adns) {
        // True when ConflictRuleChecker has no rule matching this type, placement and network.
        return !ConflictRuleChecker.getInstance().matchesRule(adType, placeId, adns);
    }

    /**
     * 时间间隔控制(能否进入缓存)
     */
    public boolean isTimeLimitOk(String adType, String placeId, String adns) {
        // Delegates to WhitelistFilter.passesWhitelist; AdCacheManager passes the ad's name and
        // adId as the second and third arguments.
        return WhitelistFilter.getInstance().passesWhitelist(adType, placeId, adns);
    }

    /**
     * 查询是否被屏蔽(能否进入缓存)
     */
    public boolean canShow(String adType, String placeId, boolean enableTimer) {
        int idx = CheckUtil.indexOfRule(AdConfig2.getInstance().valueCtrls, adType, placeId, null);
        // With no matching value rule, the ad is not blocked.
        if (idx != -1) {
            KeyValueConfig valueCtrl = AdConfig2.getInstance().valueCtrls.get(idx);
            // A rule whose expression mentions page_in also records the key type_placeId in
            // FrequencyLimiter.recordedKeys before the check.
            if (!TextUtils.isEmpty(valueCtrl.expression) && valueCtrl.expression.contains("page_in")) {
                FrequencyLimiter.getInstance().recordedKeys.add(adType + "_" + placeId);
            }
            // The rule's value and enableTimer go to FrequencyLimiter.checkImpression, whose
            // answer is returned.
            return FrequencyLimiter.getInstance().checkImpression(valueCtrl.value, adType, placeId, enableTimer);
        } else {
            return false;
        }
    }

}

/*
 * Decides which ads of a given type should be loaded next into a per-type cache. getAbleAds reads
 * the configured ads for the type from AdConfig2 and has classifyAds sort their adapters into
 * loading, loaded and recently failed slots. It then drops "fbidding" entries from the first two
 * lists and compares the occupied slots with the type's cache limit. filterCanCacheAds picks
 * candidates that pass the network, frequency, time, condition and impression checks; these are
 * sorted, stripped of duplicate names and trimmed to the free slots. When the cache is full, the
 * result is trimmed instead to one ad that outscores every loaded ad.
 */
package com.ew.sdk.nads.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.adapter.AdAdapter;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.nads.data.PriorityComparator;
import com.ew.sdk.nads.stats.SparseArrayUtil;
import com.ew.sdk.utils.CheckUtil;
import com.ew.sdk.utils.DLog;
import com.tapjoy.Tapjoy;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告缓存的辅助类，计算各广告类型可以缓存的广告
 */
public class AdCacheManager {

    /**
     * Holder idiom: the JVM initialises InstanceHolder, and so the singleton, only on the first
     * getInstance call, with no explicit locking.
     */
    private static class InstanceHolder {
        private static final AdCacheManager instance = new AdCacheManager();
    }

    public static AdCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    private AdCacheManager() {
    }

    /**
     * 返回可以缓存的广告列表
     */
    public List<PriorityAd> getAbleAds(String type, List<AdBase> failedAds) {
        // Returns null, never an empty list, whenever nothing can be cached, so callers must check
        // for null; a non-null result may be a subList view backed by the candidate list built
        // here.
        if (TextUtils.isEmpty(type)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_allAdDatas adType is empty!!!");
            }
            return null;
        }

        // Both AdConfig2.allAdDatas and AdManager.adsByType are keyed by the type string's
        // hashCode, so this key is used for every per-type lookup.
        final int cacheKey = type.hashCode();

        if (AdConfig2.getInstance().allAdDatas == null || !SparseArrayUtil.hasKey(AdConfig2.getInstance().allAdDatas, cacheKey)) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_allAdDatas is null or has not " + type);
            }
            return null;
        }
        ArrayList<PriorityAd> allAdDatas = AdConfig2.getInstance().allAdDatas.get(cacheKey);
        if (allAdDatas == null || allAdDatas.isEmpty()) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_ableAds_" + type + " ads are null!");
            }
            return null;
        }

        // These start empty on every call, while failedAds is the caller's list and keeps its
        // placeholders across calls when the caller reuses it.
        ArrayList<AdBase> onLoadingAds = new ArrayList<>(4);
        ArrayList<AdBase> successAds = new ArrayList<>(4);
        // A null failedAds is replaced with a local list, so failed-ad placeholders recorded by
        // classifyAds are then not seen by the caller.
        if (failedAds == null) {
            failedAds = new ArrayList<>(4);
        }

        //以上条件都满足才进行以下缓存
        classifyAds(type, allAdDatas, onLoadingAds, successAds, failedAds);

        //从加载中的列表中剔除fbid的广告
        List<AdBase> loadingFbids = null;
        // Entries named fbidding are taken out of the loading and loaded lists so they never
        // occupy one of the limited cache slots counted below.
        for (AdBase ad : onLoadingAds) {
            if (isFbidding(ad)) {
                if (loadingFbids == null) {
                    loadingFbids = new ArrayList<>(1);
                }
                loadingFbids.add(ad);
            }
        }
        if (loadingFbids != null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from onLoadingAds");
            }
            onLoadingAds.removeAll(loadingFbids);
        }

        //从成功的列表中剔除fbid的广告
        List<AdBase> successFbids = null;
        for (AdBase ad : successAds) {
            if (isFbidding(ad)) {
                if (successFbids == null) {
                    successFbids = new ArrayList<>(1);
                }
                successFbids.add(ad);
            }
        }
        if (successFbids != null) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_remove all fbid ads from successAds");
            }
            successAds.removeAll(successFbids);
        }

        //根据缓存规则，限定的缓存数量
        int max = getMaxCacheNum(type);
        //计算需要缓存的个数
        int allAdSize = allAdDatas.size();
        // Failed placeholders do not count as occupied slots; they only keep their ads out of the
        // candidate list.
        int cacheSize = onLoadingAds.size() + successAds.size();
        int failedSize = failedAds.size();

        // Example: a limit of 2 with one ad loading and one loaded gives 0 (cache full); with
        // three occupied it gives -1, which is clamped to 0 below.
        int freeNum = max - cacheSize;

        if (DLog.isDebug()) {
            DLog.d("NGAds_AdCacheManager_ableAds_Max_Filled：" + max + "_needCacheNum: " + (freeNum) + "_type: " + type + "_allSize: " + allAdSize
                    + "_cacheSize: " + cacheSize + "_successSize: " + successAds.size() + "_failSize: " + failedSize);
        }

        freeNum = freeNum > 0 ? freeNum : 0;

        //找出所有可缓存的广告
        ArrayList<PriorityAd> canCacheAds = filterCanCacheAds(type, allAdDatas, onLoadingAds, successAds, failedAds);

        int canCacheSize = canCacheAds.size();
        if (canCacheSize < 1) {
            if (DLog.isDebug()) {
                DLog.d("NGAds_AdCacheManager_getAbleAds_adType: " + type + "_canCacheSize: " + canCacheSize);
            }
            return null;
        }

        //按分数排序
        Collections.sort(canCacheAds, priorityComparator);

        //相同名称的广告只会保存一份数据，其他的会被剔除
        if (canCacheSize > 1) {
            // For each candidate, every later one in sort order with the same name is collected,
            // so removeAll leaves only the first of each name.
            List<PriorityAd> sameNameAds = new ArrayList<>(3);
            for (int i = 0; i < canCacheSize; i++) {
                PriorityAd fitAd = canCacheAds.get(i);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_canCacheAds_sort -> " + fitAd.name + "_" + fitAd.type + "_" + fitAd.adId);
                }

                for (int j = i + 1; j < canCacheSize; j++) {
                    PriorityAd sameAd = canCacheAds.get(j);
                    if (fitAd.name.equals(sameAd.name)) {
                        sameNameAds.add(sameAd);
                    }
                }
            }
            //剔除相同名称的广告，保留分数高的
            canCacheAds.removeAll(sameNameAds);
        }

        // With no free slot, a new load is started only for a candidate that beats the best loaded
        // ad.
        if (freeNum == 0) {//缓存已满
            //遍历已经成功的广告，查找最高的分数是多少。
            double bestLoadedScore = 0;
            for (AdBase loadedAd : successAds) {
                PriorityAd pFitAd = (PriorityAd) loadedAd;
                // Priority outweighs score: priority 2 with score 35 gives 20035, above priority 1
                // with score 900 at 10900; a loaded ad's current_priority is not recomputed here.
                double score = pFitAd.current_priority * 10000 + pFitAd.score;
                if (score > bestLoadedScore) {
                    bestLoadedScore = score;
                }
            }

            //清理那些低于成功广告的数据
            List<PriorityAd> removeds = new ArrayList<>(3);
            for (PriorityAd fitAd : canCacheAds) {
                double score = fitAd.current_priority * 10000 + fitAd.score;
                // Ties go against the candidate, so one equal to the best loaded score is removed
                // too.
                if (bestLoadedScore >= score) {
                    removeds.add(fitAd);
                }
            }

            canCacheAds.removeAll(removeds);

            //存在比成功广告分数高的广告，只返回最高的一个
            if (canCacheAds.size() > 0) {
                // Only the first remaining candidate in sort order is returned, so a full cache
                // starts at most one extra load per call.
                List<PriorityAd> list = canCacheAds.subList(0, 1);
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_hasLarger score than the succsee maxscore: " + bestLoadedScore + "_" + list.get(0).name + "_" + list.get(0).adId + "_" + list.get(0).type);
                }
                return list;
            } else {
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_getAbleAds_has not larger score than the succsee maxscore: " + bestLoadedScore);
                }
                return null;
            }
        } else if (freeNum > 0 && canCacheAds.size() > freeNum) {//可以添加进缓存的广告个数大于缓存中空余的个数
            // Example: 2 free slots and 5 candidates return the first 2 in sort order.
            return canCacheAds.subList(0, freeNum);
        } else if (freeNum > 0 && canCacheAds.size() <= freeNum) {//到这一步，预计加载的广告数量小于缓存上限
            return canCacheAds;
        }

        return null;
    }

    /**
     * 可以被缓存的广告
     */
    private ArrayList<PriorityAd> filterCanCacheAds(String adType, ArrayList<PriorityAd> allAdDatas, ArrayList<AdBase> onLoadingAds, ArrayList<AdBase> successAds, List<AdBase> failedAds) {
        ArrayList<PriorityAd> canCacheAds = new ArrayList<>(2);

        //检查服务端的频率，本地的频率控制，保存到本地的广告是否已经成功等因素
        int allAdDataSize = allAdDatas.size();
        for (int k = 0; k < allAdDataSize; k++) {
            PriorityAd fitAd = allAdDatas.get(k);

			// Vungle and Tapjoy entries whose SDK is not ready yet are left out of this pass.
			boolean isNetworkReady = isNetworkReady(fitAd);
			if(!isNetworkReady){
				continue;
			}

            // Entries named fbidding are never candidates here.
            if (!isFbidding(fitAd)) {
                boolean isFrequencyOk = AdCtrlManager.getInstance().checkAdFrequency(fitAd.type, fitAd.name);
                boolean isTimeLimitOK = AdCtrlManager.getInstance().isTimeLimitOk(fitAd.type, fitAd.name, fitAd.adId);
                int max_impressions = fitAd.current_impressions.max_impressions;
                int had_impressions = fitAd.current_impressions.had_impressions;

                // Example: max_impressions 3 with had_impressions 3 leaves none, so the ad is
                // skipped.
                boolean hasImpressionsLeft = max_impressions > had_impressions;
                // An ad already loading, loaded or held as a failed placeholder (the same object,
                // or the same type, name and adId) is not offered again; failed ones return once
                // classifyAds expires them.
                if (isFrequencyOk && isTimeLimitOK && CheckUtil.matchCondition(fitAd.condition, adType) && hasImpressionsLeft
                        && !containsAd(onLoadingAds, fitAd) && !containsAd(successAds, fitAd) && !containsAd(failedAds, fitAd)) {//占位广告的失败也保存进去了
                    boolean isEnableCache = true;
					//查找在加载中是否已经存在相同名字的广告
                    for (int i = 0, isize = onLoadingAds.size(); i < isize; i++) {
                        AdBase onloadingFitAd = onLoadingAds.get(i);
                        if (fitAd.name.equals(onloadingFitAd.name)) {//加载中检查的是名称，不是checkId
                            isEnableCache = false;
                            break;
                        }
                    }

                    if (isEnableCache) {
                        // The resolved priority is written onto the shared PriorityAd, where both
                        // the sort in getAbleAds and the full-cache score comparison read it.
                        fitAd.current_priority = ConditionValueResolver.getInstance().resolveValue(adType, fitAd.priorityList);
                        canCacheAds.add(fitAd);
                    }
                }
            }
        }
        return canCacheAds;
    }

    /**
     * Returns false for a Vungle entry before Vungle.isInitialized() or a Tapjoy entry before
     * Tapjoy.isConnected(), after asking AdManager for its adapter; any other name returns true.
     */
    private boolean isNetworkReady(PriorityAd fitAd) {
		//先检查vungle，tapjoy初始化情况
		if("vungle".equals(fitAd.name) && !Vungle.isInitialized()){
			if (DLog.isDebug()) {
				DLog.d("NGAds_AdCacheManager_getCanCacheAds: Vungle is not Initialized!!!");
			}
			//仅仅去初始化
			AdManager.getInstance().getAdapter(fitAd);
			return false;
		} else if("tapjoy".equals(fitAd.name) && !Tapjoy.isConnected()){
			if (DLog.isDebug()) {
				DLog.d("NGAds_AdCacheManager_getCanCacheAds: Tapjoy is not Initialized!!!");
			}
			//仅仅去初始化
			AdManager.getInstance().getAdapter(fitAd);
			return false;
		}
		return true;
	}

    /**
     * 将正在loading的，广告加载成功，加载失败的页占位广告分开
     */
    public void classifyAds(String adType, List<PriorityAd> adDatas, List<AdBase> onLoadingAds, List<AdBase> successAds, List<AdBase> failedAds) {
        // Returns without touching any list when there are no entries or no adapters registered
        // for the type, so the lists keep what they held before.
        if (adDatas == null || adDatas.isEmpty()) {
            return;
        }

        SparseArray<AdAdapter> sparseArray = AdManager.getInstance().adsByType.get(adType.hashCode());
        if (SparseArrayUtil.isEmpty(sparseArray)) {
            return;
        }

        // Only these two are cleared; failedAds keeps its placeholders until the one-minute expiry
        // below.
        onLoadingAds.clear();
        successAds.clear();

        for (int i = 0, size = adDatas.size(); i < size; i++) {
            PriorityAd fitAd = adDatas.get(i);

            AdAdapter adAdapter = AdManager.getInstance().getCachedAdapter(fitAd);
            if (adAdapter == null) {
                continue;
            }
            // For unityads, ironsrc video and vungle, the adapter's data need not be this exact
            // entry; for other ads, an adapter holding another entry's data is skipped so its
            // state is not credited to this one.
            boolean isNeedReloadAd = "unityads".equals(fitAd.name) || ("video".equals(fitAd.type) && "ironsrc".equals(fitAd.name)) || "vungle".equals(fitAd.name);
            if (!isNeedReloadAd && !fitAd.isSameOne(adAdapter.getAdData())) {
                continue;
            }

            //检查广告是否已经准备就绪，不过不是fbidding的广告
            boolean isLoaded = !"fbidding".equals(adAdapter.getName()) && AdCtrlManager.getInstance().isAdapterReady(fitAd, adAdapter, adType);
            //检查广告的最大展示次数与已经展示的次数
            int max = fitAd.current_impressions.max_impressions;
            int had = fitAd.current_impressions.had_impressions;
            boolean hasImpressionsLeft = max > had;

            // An ad that is loading but not ready goes to failed after 30 s or else to loading;
            // otherwise a ready one with data and impressions left goes to loaded; anything else
            // takes no slot.
            boolean isLoading = adAdapter.loading;
            boolean isSuccess = adAdapter.getAdData() != null;

            if (isLoading && !isLoaded) {//发出过加载监听，但是没有成功的加载出来，过滤fbidding
                // A load still pending after 30 seconds is treated as failed and moves to
                // failedAds instead of holding a loading slot.
                boolean isOutofDate = !"fbidding".equals(adAdapter.getName()) && adAdapter.isLoadTimeout(fitAd.adId, 30000);
				if (isOutofDate) {
                    if (DLog.isDebug()) {
                        DLog.d("NGAds_AdCacheManager_isLoadingTimeOut: " + fitAd.type + "_" + fitAd.name + "_" + fitAd.adId);
                    }
                    failedAds.add(fitAd);//过期的允许fb再加载
                } else if (!containsAd(onLoadingAds, fitAd)) {
                    onLoadingAds.add(fitAd);//这个分类中，占用加载广告的坑
                }
            } else if (isSuccess && isLoaded && hasImpressionsLeft && !containsAd(successAds, fitAd)) {
                successAds.add(fitAd);//这个分类中，占用成功广告的坑
            }
        }

        //对已经加载失败的广告进行检查，超过一定时间之后，从队列中移除，
        List<AdBase> failedTimeOutAds = null;
        // Example: a placeholder that failed 90 s ago exceeds the 60000 ms limit, so its
        // lastLoadFailedTime is reset to 0 and it is removed; one that failed 20 s ago stays.
        for (int i = 0; i < failedAds.size(); i++) {
            AdBase failedAd = failedAds.get(i);
            AdManager.getInstance().getCachedAdapter(failedAd);
            boolean isOutofDate = System.currentTimeMillis() - failedAd.lastLoadFailedTime > 1 * 60 * 1000;
            if (isOutofDate) {//超过一分钟之后，从占用队列中删除，等待下次，其余继续占用
                if (failedTimeOutAds == null) {
                    failedTimeOutAds = new ArrayList<>();
                }
                if (DLog.isDebug()) {
                    DLog.d("NGAds_AdCacheManager_isFailedTimeOut: " + failedAd.type + "_" + failedAd.name + "_" + failedAd.adId + "_lastLoadFailedTime: " + failedAd.lastLoadFailedTime);
                }
                failedAd.lastLoadFailedTime = 0;
                failedTimeOutAds.add(failedAd);
            }
        }
        //移除加载失败占位的广告
        if (failedTimeOutAds != null) {
            failedAds.removeAll(failedTimeOutAds);
        }
    }

    /**
     * Matches by identity first, then by equal type, name and adId; a null list or ad gives false,
     * and null list entries are passed over.
     */
    public boolean containsAd(List<AdBase> list, AdBase fitAd) {
        if (list == null || fitAd == null) {
            return false;
        }
        int size = list.size();
        for (int i = 0, jsize = list.size(); i < size && i < jsize; i++) {
            AdBase lAd = list.get(i);
            if (lAd == fitAd) {
                return true;
            }
            if (lAd != null && fitAd.type.equals(lAd.type) && fitAd.name.equals(lAd.name) && fitAd.adId.equals(lAd.adId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to 2 slots when the type is empty or maxCacheNums has no entry for the type's
     * hashCode.
     */
    private int getMaxCacheNum(String type) {
        if (TextUtils.isEmpty(type)) {
            return 2;
        }

        int key = type.hashCode();
        if (AdConfig2.getInstance().maxCacheNums.indexOfKey(key) > -1) {
            return AdConfig2.getInstance().maxCacheNums.get(key);
        }
        return 2;
    }

    private boolean isFbidding(AdBase ad) {
        return "fbidding".equals(ad.name);
    }

    /**
     * Shared with AdCtrlManager.getPlatformAdapter, so caching and showing rank ads in the same
     * order.
     */
    public PriorityComparator priorityComparator = new PriorityComparator();
}

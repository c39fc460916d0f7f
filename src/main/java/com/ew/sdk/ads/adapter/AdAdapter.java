/*
 * Holds the load and retry state that every ad adapter type shares. loadAd(AdData) resets the
 * per-load counters and reads the retry limit from AdConfig2. In layered load modes it also picks
 * which entry of adData.adIds supplies the active id, layer name and price. reloadAd advances the
 * retry and layer counters and posts one of three reload tasks to AppContext2.handler. Each task
 * calls loadAd(null), which runs any subclass override but keeps the counters and only selects the
 * layer again.
 */
package com.ew.sdk.ads.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.utils.EwLog;
import com.ew.sdk.utils.VersionUtil;
import com.ew.sdk.ads.AdBlockChecker;
import com.ew.sdk.ads.AdListener;
import com.ew.sdk.ads.common.AdStrategy;
import com.ew.sdk.ads.model.AdConfig2;
import com.ew.sdk.ads.model.AdData;
import com.ew.sdk.ads.model.AdPrice;
import com.ew.sdk.plugin.AppContext2;

import org.json.JSONObject;

public abstract class AdAdapter {
    public AdData adData;
    public long loadStartTime;

    // 已经展示
    public boolean shown = false;
    // 是否销毁
    protected boolean destroyed;

    /**
     * Layer chosen by the last loadAd that selected one. reloadAd posts layered retries only while
     * this is non-null, so if no layer was ever chosen nothing is posted and loading stays true.
     */
    protected AdPrice currentLayer;
    protected int layerIndex = 0;// 当前加载的层id
    protected int layerCount = 0;// 当前广告id层加载中的层个数
    protected int timeoutIndex = 0;// 该层超时加载的总次数
    /**
     * Retry limit per layer. loadAd overwrites it whenever AdConfig2 has a timeout map and leaves
     * it unchanged when there is none.
     */
    protected int timeoutCount = 3;// 超时重新加载的最大次数
    protected Float price = 0f;// 当前层的价格

    /**
     * Set true by each loadAd call; reloadAd sets it false once its retries or layers are used up.
     */
    public boolean loading;
    public AdListener listener;
    String adType;

    public AdAdapter() {
        loading = false;
        // Starts as AdBlockChecker.emptyListener rather than null, so isAdIdValid can call it
        // before a real listener is assigned.
        listener = AdBlockChecker.emptyListener;
        adType = null;
    }

    public abstract String getAdSource();

    public abstract boolean isAdReady();


    /** 检查版本号 */
    public static void checkVersion(String usedVersion, String correctVersion, String tag) {
        // equals is called on correctVersion, so it must be non-null. A null usedVersion counts as
        // a mismatch and triggers both the toast and the warning.
        if (!correctVersion.equals(usedVersion)) {
            AppContext2.handler.post(new VersionErrorToast(tag, correctVersion));
            if (EwLog.isEnabled()) {
                EwLog.warn(tag + " Ad SDK Version=[" + usedVersion + "] is Error Version, You should use " + correctVersion);
            }
        }
    }
    public static void checkVersionFor(String classPath, String versionName, String correctVersion, String tag) {
        String usedVersion = VersionUtil.resolveVersion(classPath, versionName);
        checkVersion(usedVersion, correctVersion, tag);
    }

    /**
     * Returns false when there is no AdData or its adId is empty, after reporting "id is null!" to
     * the listener. The reported AdData carries the source and a type derived from the subclass;
     * the type is null for any other subclass.
     */
    public boolean isAdIdValid() {
        if (adData == null || TextUtils.isEmpty(adData.adId)) {
            // This local shadows the adType field, so the field is left unchanged here.
            String adType = null;
            if (this instanceof BannerAdAdapter) {
                adType = "banner";
            } else if (this instanceof InterstitialAdAdapter) {
                adType = "interstitial";
            } else if (this instanceof NativeAdAdapter) {
                adType = "native";
            } else if (this instanceof VideoAdAdapter) {
                adType = "video";
            }
            listener.onAdError(new AdData(getAdSource(), adType), "id is null!", null);
            return false;
        }
        return true;
    }

    /** 重置展示状态 */
    public void resetShown() {
        shown = false;
    }

    /**
     * Non-null data resets the layer and retry counters and is stored. Null, as the reload tasks
     * pass it, keeps the stored data and counters and only reruns the layer selection below. A
     * null call before any non-null call therefore only sets loading.
     */
    public void loadAd(AdData adData) {
        loading = true;

        if (adData != null) {
            if (this instanceof BannerAdAdapter) {
                adType = "banner";
            } else if (this instanceof InterstitialAdAdapter) {
                adType = "interstitial";
            } else if (this instanceof NativeAdAdapter) {
                adType = "native";
            } else if (this instanceof VideoAdAdapter) {
                adType = "video";
            }
            // The map is keyed by ad type, and each JSONObject by ad source with "default" as the
            // fallback. If that key is also absent, optInt gives 0, meaning no retries per layer.
            // A type with no entry resets the limit to 3.
            if (AdConfig2.getInstance().timeoutConfigs != null) {
                JSONObject configs = AdConfig2.getInstance().timeoutConfigs.get(adType);
                if (configs != null) {
                    if (configs.has(getAdSource())) {
                        timeoutCount = configs.optInt(getAdSource());
                    } else {
                        timeoutCount = configs.optInt("default");
                    }
                } else {
                    timeoutCount = 3;
                }
            }
            layerCount = 0;// 层的总数清零
            layerIndex = 0;// 当前层的索引重置为0开始
            timeoutIndex = 0;// 当前层的超时加载次数重置为0
            this.adData = adData;
            // In load mode 0, layerCount stays 0, so the selection below is skipped and
            // adData.adId stays as supplied.
            if (AdConfig2.getInstance().loadMode != 0 && adData.adIds != null && adData.adIds.size() > 0) {
                layerCount = adData.adIds.size();
            }
            if (EwLog.isEnabled()) {
                EwLog.log("AdAdapter", "loadAd", this.adData.name, adType, this.adData.page, " data=" + adData);
            }
        }

        // With layer weights for this type and name, the layer at layerIndex becomes active.
        // Otherwise only load mode 2 picks a layer, always the last one, and other modes leave
        // currentLayer as it was.
        if (layerCount > 0 && layerCount > layerIndex) {
            if (AdStrategy.getInstance().hasLayerWeight(adType, this.adData.name)) {
                currentLayer = this.adData.adIds.get(layerIndex);
                price = currentLayer.price > 0 ? currentLayer.price : 0.0f;// 这一层的价格
                this.adData.adId = currentLayer.adId;
                this.adData.layerName = currentLayer.layerName;
                if (EwLog.isEnabled()) {
                    EwLog.log("AdAdapter", "loadAd", this.adData.name, adType, this.adData.page, " id=" + currentLayer.adId + ",layername=" + currentLayer.layerName + ",price=" + price);
                }
            } else {
                if (AdConfig2.getInstance().loadMode == 2) {
                    currentLayer = this.adData.adIds.get(layerCount - 1);// 最后一层
                    price = currentLayer.price > 0 ? currentLayer.price : 0.0f;// 这一层的价格
                    this.adData.adId = currentLayer.adId;
                    this.adData.layerName = currentLayer.layerName;
                    if (EwLog.isEnabled()) {
                        EwLog.log("AdAdapter", "loadAd", this.adData.name, adType, this.adData.page, " id=" + currentLayer.adId + ",layername=" + currentLayer.layerName + ",price=" + price);
                    }
                }
            }
        }
    }

    /**
     * Example in a layered mode with timeoutCount 3 and two layers, after a fresh loadAd. Calls
     * one to three raise timeoutIndex to 3 and post NextLayerReloadTask. Call four resets
     * timeoutIndex and moves to layer 1, the last, posting LastLayerReloadTask. Calls five to
     * seven retry that layer, and call eight moves layerIndex to 2 and clears loading.
     */
    public void reloadAd() {
        if (adData == null) {
            return;
        }
        // Single-id mode retries the same id up to timeoutCount times, then clears loading.
        // timeoutIndex is reset only by a non-null loadAd.
        if (AdConfig2.getInstance().loadMode == 0) {
            if (timeoutCount > timeoutIndex) {
                timeoutIndex++;
                if (EwLog.isEnabled()) {
                    EwLog.log("AdAdapter", "reloadAd", adData.name, adType, adData.page, " layersize=" + layerCount + ",layerindex=" + layerIndex + " timeoutCount=" + timeoutCount + ",timeoutIndex=" + timeoutIndex);
                }
                AppContext2.handler.post(new TimeoutReloadTask(this));
            } else {
                if (EwLog.isEnabled()) {
                    EwLog.log("AdAdapter", "reloadAd", adData.name, adType, adData.page, " reset loading false！");
                }
                loading = false;
            }
        } else {// 多层
            if (layerCount > layerIndex) {
                // 未超时加载最大次数
                if (timeoutCount > timeoutIndex) {
                    timeoutIndex++;
                } else {// 超时使用下一层
                    timeoutIndex = 0;// 重置超时次数, 对下一层进行超时加载
                    layerIndex++;
                }
            }
            // Recounted from adData.adIds so the bound check below uses the list's current size.
            if (AdConfig2.getInstance().loadMode != 0 && adData.adIds != null && adData.adIds.size() > 0) {
                layerCount = adData.adIds.size();
            }
            if (layerCount > layerIndex) {
                if (currentLayer != null) {
                    // The last layer is loaded and retried like the others in every multi-layer
                    // mode.
                    if (layerCount - 1 == layerIndex) {// 最后一层
                        if (AdConfig2.getInstance().loadMode != 0) {
                            if (EwLog.isEnabled()) {
                                EwLog.log("AdAdapter", "reloadAd", adData.name, adType, adData.page, " layersize=" + layerCount + ",layerindex=" + layerIndex + " timeoutCount=" + timeoutCount + ",timeoutIndex=" + timeoutIndex);
                            }
                            AppContext2.handler.post(new LastLayerReloadTask(this));
                        } else {
                            loading = false;
                            if (EwLog.isEnabled()) {
                                EwLog.log("AdAdapter", "reloadAd", adData.name, adType, adData.page, " reset loading false！");
                            }
                        }
                    } else {
                        if (EwLog.isEnabled()) {
                            EwLog.log("AdAdapter", "reloadAd", adData.name, adType, adData.page, " layersize=" + layerCount + ",layerindex=" + layerIndex + " timeoutCount=" + timeoutCount + ",timeoutIndex=" + timeoutIndex);
                        }
                        AppContext2.handler.post(new NextLayerReloadTask(this));
                    }
                }
            } else {
                loading = false;
                if (EwLog.isEnabled()) {
                    EwLog.log("AdAdapter", "reloadAd", adData.name, adType, adData.page, " reset loading false！");
                }
            }
        }
    }

    /**
     * Returns the name set by the last layer selection, or whatever the supplied AdData held. An
     * empty name is only logged, not replaced.
     */
    public String getLayerName(){
        if (this.adData == null) return null;
        String name = this.adData.layerName;
        if (TextUtils.isEmpty(name)) {
            if (EwLog.isEnabled()) {
                EwLog.log("AdAdapter", "getLayerName", adData.name, adType, adData.page, " adData.layerName = " + adData.layerName);
            }
        }
        return name;
    }

    public Float getPrice() {
        return price;
    }

    /**
     * Only sets the flag; nothing held by the adapter is cleared here.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Empty lifecycle hooks that subclasses may override to react to activity events.
     */
    public void onActivityCreated(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {

    }

    public void onActivityDestroyed(Activity activity) {

    }
}

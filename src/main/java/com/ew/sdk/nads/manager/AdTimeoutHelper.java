/*
 * Decides whether a loaded ad is still usable by comparing the seconds since it loaded with a
 * per-network timeout from AdConfig. Both isAdEffective and isTimedOut get that limit from
 * getTimeoutSeconds, which tries the network's entry, then "default", then 3600 seconds. The class
 * is a lazily created singleton kept in a nested holder class.
 */
package com.ew.sdk.nads.manager;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.adapter.AdAdapter;

public class AdTimeoutHelper {

  private static class AdTimeoutHelperHolder {
    private static final AdTimeoutHelper INSTANCE = new AdTimeoutHelper();
  }

  public static AdTimeoutHelper getInstance() {
    return AdTimeoutHelperHolder.INSTANCE;
  }

  private AdTimeoutHelper() {
  }

  //=======================================================================================================================
  // 广告超时判断，广告从加载完成到当前的时间超过过期时间，就认为此条广告已经过期
  //=======================================================================================================================

  /**
   * 判断广告是否有效, 不考虑展现次数
   *
   * @return false 为无效, true 为有效
   */
  public boolean isAdEffective(AdBase adBase, AdAdapter adapter, String placement) {
    if (adapter == null || adBase == null) {
      if (EwLog.isDebug())
        EwLog.debug("NGAds_AdTimeOutHelper_isAdEffective " + placement + " Ad is invalid because object is null");
      return false;
    }

    // Whole seconds since load, truncated, so 59999 ms gives 59. A load time of 0 counts as fresh,
    // so that ad is judged only by isAdReady.
    long intervals = (adBase.adLoadedTime == 0L) ? 0L : ((System.currentTimeMillis() - adBase.adLoadedTime) / 1000L);
    if ("ironsrc".equals(adBase.name)) {
      //ironsrc 不做超时判断
      intervals = 0L;
    }

    int timeoutSeconds = getTimeoutSeconds(adapter.getNetworkName());
    // Readiness is asked before the timeout test, so the adapter is queried even when the ad turns
    // out to be expired.
    boolean isAdReady = adapter.isAdReady(adBase.adId);
    // Expiry is inclusive here. With the 3600 default, an ad loaded exactly 3600 s ago is
    // rejected, but isTimedOut would not yet report it.
    if (!"fineadboost".equals(adapter.getNetworkName()) && intervals >= timeoutSeconds) {
      if (EwLog.isDebug())
        EwLog.logAd("NGAds_AdTimeOutHelper", "isAdEffective", adapter.getNetworkName() + "_" + adBase.adId, placement, null
                , " is invalid because ad is timeout! intervals = " + intervals + " and ad_timeout = " + timeoutSeconds);
      return false;
    }

    if (!"fineadboost".equals(adapter.getNetworkName()) && EwLog.isDebug())
      EwLog.logAd("NGAds_AdTimeOutHelper", "isAdEffective", adapter.getNetworkName() + "_" + adBase.adId, placement, null
              , " intervals = " + intervals + " and ad_timeout = " + timeoutSeconds + " isReady: " + isAdReady);
    return isAdReady;
  }

  /**
   * 获取广告超时时间的秒数
   *
   * @return 广告超时时间
   */
  public int getTimeoutSeconds(String network) {
    // An absent entry makes parseInt throw. So null, "abc", "0" or "-5" all leave 3600, while
    // "1800" gives 1800.
    int secondValue = 3600;//默认一小时
    String strBlock = AdConfig.getInstance().adTimeoutConfig.containsKey(network) ? AdConfig.getInstance().adTimeoutConfig.get(network)
            : AdConfig.getInstance().adTimeoutConfig.get("default");
    try {
      secondValue = Integer.parseInt(strBlock);
      if (secondValue <= 0) {
        secondValue = 3600;
      }
    } catch (NumberFormatException ignored) {
    }
    return secondValue;
  }

  /**
   * 根据广告拉取时间判断是否超时
   */
  public boolean isTimedOut(String network, long loadedTime) {
    int adTimeoutConfig = getTimeoutSeconds(network);
    // A non-positive load time is treated as never loaded and never counts as timed out.
    if (loadedTime <= 0) {
      if (EwLog.isDebug())
        EwLog.debug("NGAds_AdTimeOutHelper_[isAdLoadedTimeOut]: " + network + "_adLoadedTime<= 0_return: false");
      return false;
    }
    long intervals = (System.currentTimeMillis() - loadedTime) / 1000L;
    if (EwLog.isDebug())
      EwLog.debug("NGAds_AdTimeOutHelper_[isAdLoadedTimeOut]: " + network + "_adTimeOutConfig: " + adTimeoutConfig + "_intervals: " + intervals + "_return:" + (intervals > adTimeoutConfig));
    return intervals > adTimeoutConfig;
  }

}

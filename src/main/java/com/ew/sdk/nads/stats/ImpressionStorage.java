package com.ew.sdk.nads.stats;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.plugin.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressionStorage {

  /**
   * One shared SimpleDateFormat. That class is not thread-safe, so concurrent key building can
   * produce broken dates.
   */
  static private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

  /**
   * 保存广告的展示次数
   */
  public static void saveImpressions(PriorityAd adBase) {

    if (AppContext.storage != null) {
      final String key = buildImpressionKey(adBase);
      AppContext.storage.putInt(key, adBase.current_impressions.had_impressions);

      if (EwLog.isDebug())
        EwLog.debug("NGAds_AdImpressionsUtil_save_" + key + "___" + adBase.current_impressions.had_impressions);
    }
  }

  /**
   * 获取广告展示次数
   */
  public static void loadImpressions(PriorityAd prioritiedAd) {
    if (AppContext.storage != null) {
      final String key = buildImpressionKey(prioritiedAd);
      // The key contains the current local date, so counts start at 0 each new day. Example:
      // type_name_id_20240101.
      int hadImpressions = AppContext.storage.getInt(key, 0);
      prioritiedAd.current_impressions.had_impressions = hadImpressions;

      if (EwLog.isDebug())
        EwLog.debug("NGAds_AdImpressionsUtil_setHadImpressions_" + key + "____" + prioritiedAd.current_impressions.had_impressions);
    }
  }

  private static String buildImpressionKey(PriorityAd priorityAd) {
    return priorityAd.type + "_" + priorityAd.name + "_" + priorityAd.adId + "_" + dateFormat.format(new Date());
  }

}

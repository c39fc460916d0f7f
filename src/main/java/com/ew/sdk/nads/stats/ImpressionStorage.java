/*
 * Saves a PriorityAd's had_impressions count in AppContext.storage and reads it back. Both methods
 * do nothing when storage is null.
 */
package com.ew.sdk.nads.stats;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.nads.data.PriorityAd;
import com.ew.sdk.plugin.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImpressionStorage {

  static private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

  /**
   * 保存广告的展示次数
   */
  public static void saveImpressions(PriorityAd priorityAd) {

    if (AppContext.storage != null) {
      final String key = buildImpressionKey(priorityAd);
      AppContext.storage.putInt(key, priorityAd.current_impressions.had_impressions);

      if (EwLog.isDebug())
        EwLog.debug("NGAds_AdImpressionsUtil_save_" + key + "___" + priorityAd.current_impressions.had_impressions);
    }
  }

  /**
   * 获取广告展示次数
   */
  public static void loadImpressions(PriorityAd priorityAd) {
    if (AppContext.storage != null) {
      final String key = buildImpressionKey(priorityAd);
      // A key not yet written, such as on the first load of a new day, reads as 0.
      priorityAd.current_impressions.had_impressions = AppContext.storage.getInt(key, 0);

      if (EwLog.isDebug())
        EwLog.debug("NGAds_AdImpressionsUtil_setHadImpressions_" + key + "____" + priorityAd.current_impressions.had_impressions);
    }
  }

  private static String buildImpressionKey(PriorityAd priorityAd) {
    // The key joins type, name and ad id with today's date as yyyyMMdd. So counts are kept per
    // calendar day and start over when the date changes.
    return priorityAd.type + "_" + priorityAd.name + "_" + priorityAd.adId + "_" + dateFormat.format(new Date());
  }

}

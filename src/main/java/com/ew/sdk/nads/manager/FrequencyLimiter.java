/*
 * Throttles ad impressions using a rule of the form "start:N,len:M" and two counters in AdConfig.
 * The first is a running total per ad key. The second is a count per ad key, or per key and
 * placement when recordedKeys holds that pair. checkImpression bumps both counters on every call
 * and returns true when the impression should be held back. resetImpressions zeroes the placement
 * counter.
 */
package com.ew.sdk.nads.manager;

import android.text.TextUtils;

import com.ew.sdk.util.EwLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 频繁限制器
 *
 */
public class FrequencyLimiter {

  /**
   * Holds "adKey_placement" strings. A listed pair gets its own placement counter instead of
   * sharing the one keyed by adKey alone.
   */
  public List<String> recordedKeys = new ArrayList<>(3);

  private static class FrequencyLimiterHolder {
    private static final FrequencyLimiter INSTANCE = new FrequencyLimiter();
  }

  public static FrequencyLimiter getInstance() {
    return FrequencyLimiterHolder.INSTANCE;
  }

  private FrequencyLimiter() {
  }

  public boolean checkImpression(String frequencyRule, String adKey, String placement, boolean accumulate) {
    if (TextUtils.isEmpty(frequencyRule)) {//没有配置，则默认不频繁
      return false;
    }

    int startCount = 0;
    int interval = 0;
    try {
      String[] ruleParts = frequencyRule.split(",");

      // A rule of any other shape, or a part that fails to parse, leaves that value at 0. When
      // both values are 0, nothing is filtered.
      if (ruleParts.length == 2) {//处理间隔配置 start:5,len:22
        String startStr = ruleParts[0];
        String intervalStr = ruleParts[1];

        startStr = startStr.replace("start:", "");
        intervalStr = intervalStr.replace("len:", "");

        startCount = Integer.parseInt(startStr);
        interval = Integer.parseInt(intervalStr);
      }
    } catch (NumberFormatException e) {
      EwLog.logException(e);
    }

    if (startCount <= 0 && interval <= 0) {//起始次数和间隔都未配置，则不过滤
      return false;
    }

    //分别统计此广告已展示次数和此广告在此位置的展示次数。

    //统计同类型广告展示次数。
    int sumKey = adKey.hashCode();
    Integer integerSum = AdConfig.getInstance().impressionCounts.get(sumKey);
    int accumulateSum = (integerSum != null) ? integerSum : 0;
    accumulateSum++;
    if (!accumulate) {//不累计时直接取起始次数
      accumulateSum = startCount;
    }

    AdConfig.getInstance().impressionCounts.put(sumKey, accumulateSum);

    String sumKeyOnPlacement = adKey;
    if (recordedKeys.contains(adKey + "_" + placement)) {//是否存在细化的key
      sumKeyOnPlacement = adKey + "_" + placement;
    }

    //统计在同类型广告中的某个位置广告展示次数。
    int sumOnPlacementKey = sumKeyOnPlacement.hashCode();
    Integer integerSumOnPlacement = AdConfig.getInstance().placementImpressionCounts.get(sumOnPlacementKey);
    int accumulateSumOnPlacement = (integerSumOnPlacement != null) ? integerSumOnPlacement : 0;
    accumulateSumOnPlacement++;
    AdConfig.getInstance().placementImpressionCounts.put(sumOnPlacementKey, accumulateSumOnPlacement);

    // Example with start:2,len:3, accumulate on, and empty counters. Call 1 totals 1 and returns
    // true. Call 2 reaches the start and returns false. Call 3 has a placement count of 3, equal
    // to len, and returns false. Call 4 returns true, and so do later calls until resetImpressions
    // zeroes the placement count.
    if (accumulateSum == startCount) {//首次展示不过滤
      return false;
    } else if (accumulateSum > startCount && interval == accumulateSumOnPlacement) {//间隔展示不过滤
      return false;
    }

    return true;

  }

  public void resetImpressions(String adKey, String placement) {

    // Removing the pair from recordedKeys makes later checks fall back to the adKey counter. The
    // running total in impressionCounts is left as it was.
    if (recordedKeys.contains(adKey + "_" + placement)) {
      recordedKeys.remove(adKey + "_" + placement);
      int sumOnPlacementKey = (adKey + "_" + placement).hashCode();
      AdConfig.getInstance().placementImpressionCounts.put(sumOnPlacementKey, 0);

    } else {
      int sumOnPlacementKey = (adKey).hashCode();
      AdConfig.getInstance().placementImpressionCounts.put(sumOnPlacementKey, 0);
    }
  }

}

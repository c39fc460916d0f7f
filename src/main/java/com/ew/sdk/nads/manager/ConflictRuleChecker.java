/*
 * Decides whether a banner or native ad may show while another ad type is on screen. It uses the
 * shown types recorded in AdManager and the "banner:interstitial", "banner:native" and
 * "native:interstitial" rules held in AdConfig. checkConflict picks the single rule that applies
 * and negates matchesRule, whose true means the pairing is forbidden.
 */
package com.ew.sdk.nads.manager;

import com.ew.sdk.util.CheckUtil;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.data.KeyValueConfig;

/**
 * 广告之间冲突检测
 *
 */
public class ConflictRuleChecker {

  private static class ConflictRuleCheckerHolder {
    private static final ConflictRuleChecker INSTANCE = new ConflictRuleChecker();
  }

  public static ConflictRuleChecker getInstance() {
    return ConflictRuleCheckerHolder.INSTANCE;
  }

  private ConflictRuleChecker() {
  }

  /**
   * Returns true when the ad may show. The interstitial check comes before the native check, so
   * for a banner only one rule is tested. A matching conflict rule means it may not.
   */
  public boolean checkConflict(String adType, String application_key) {
    // With nothing shown there is nothing to conflict with, so every type passes. Types other than
    // banner and native also always fall through to true.
    if (AdManager.getInstance().shownAds == null || AdManager.getInstance().shownAds.size() == 0) {
      return true;
    }
    if ("banner".equals(adType)) {//如果 Banner 在插屏或原生广告中不显示
      if (AdManager.getInstance().shownAds.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1) {
        return !matchesRule("banner:interstitial", adType, application_key);
      } else if (AdManager.getInstance().shownAds.indexOfKey(AdType.TYPE_NATIVE_HASH) > -1) {
        return !matchesRule("banner:native", adType, application_key);
      }
    }
    if ("native".equals(adType)) {
      if (AdManager.getInstance().shownAds.indexOfKey(AdType.TYPE_INTERSTITIAL_HASH) > -1) {
        return !matchesRule("native:interstitial", adType, application_key);
      }
    }
    return true;
  }

  public boolean matchesRule(String ruleType, String applicationKey, String countryCode) {
    if (AdConfig.getInstance().conflictRules == null || AdConfig.getInstance().conflictRules.size() == 0) {
      return false;
    }
    boolean bConflict = false;
    int size = AdConfig.getInstance().conflictRules.size();
    // Only entries whose value equals the rule name are evaluated. The first one whose expression
    // matches the passed arguments ends the scan with true, and an empty rule list means no
    // conflict.
    for (int i = 0; i < size; i++) {
      KeyValueConfig entry = AdConfig.getInstance().conflictRules.get(i);
      if (ruleType.equals(entry.value)) {//匹配此条规则
        boolean isMatched = CheckUtil.matchesExpression(entry.expression, applicationKey, countryCode, null);
        if (isMatched) {
          bConflict = true;
          break;
        }
      }
    }
    return bConflict;
  }
}

/*
 * Checks an app key and country against AdConfig's whitelist, where any hit rejects. The app key,
 * the country code or their "appKey_countryCode" combination makes the check fail, and an absent
 * or empty list passes everything.
 */
package com.ew.sdk.nads.manager;

public class WhitelistFilter {

  private static class WhitelistFilterHolder {
    private static final WhitelistFilter INSTANCE = new WhitelistFilter();
  }

  public static WhitelistFilter getInstance() {
    return WhitelistFilterHolder.INSTANCE;
  }

  private WhitelistFilter() {
  }

  public boolean passesWhitelist(String adType, String applicationKey, String countryCode) {

    //命中列表中的组合键、应用键或国家码则不通过
    if (AdConfig.getInstance().whitelist != null && !AdConfig.getInstance().whitelist.isEmpty()) {
      if (AdConfig.getInstance().whitelist.contains(applicationKey + "_" + countryCode) ||
              AdConfig.getInstance().whitelist.contains(applicationKey) ||
              AdConfig.getInstance().whitelist.contains(countryCode)) {
        return false;
      }
    } else {
      return true;
    }
    return true;
  }

}

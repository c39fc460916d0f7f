/*
 * Blocks an ad source when its app key is in AdConfig's blacklist. When no blacklist is
 * configured, every key passes. The country code takes no part in the decision.
 */
package com.ew.sdk.nads.manager;

public class BlacklistFilter {

  private static class BlacklistFilterHolder {
    private static final BlacklistFilter INSTANCE = new BlacklistFilter();
  }

  public static BlacklistFilter getInstance() {
    return BlacklistFilterHolder.INSTANCE;
  }

  private BlacklistFilter() {
  }

  public boolean isNotBlocked(String countryCode, String appKey) {
    if (AdConfig.getInstance().blacklist == null || AdConfig.getInstance().blacklist.isEmpty()) {
      return true;
    }
    return !AdConfig.getInstance().blacklist.contains(appKey);
  }

}

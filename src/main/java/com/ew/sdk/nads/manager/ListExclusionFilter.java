/*
 * Lets an app key through unless it is in the exclusion list that AdConfig returns for the given
 * ad type and key. A missing or empty list lets everything through.
 */
package com.ew.sdk.nads.manager;

import java.util.ArrayList;

public class ListExclusionFilter {

  private static class ListExclusionFilterHolder {
    private static final ListExclusionFilter INSTANCE = new ListExclusionFilter();
  }

  public static ListExclusionFilter getInstance() {
    return ListExclusionFilterHolder.INSTANCE;
  }

  private ListExclusionFilter() {
  }

  public boolean isNotExcluded(String adType, String strKey, final String application_key) {
    ArrayList<String> list = AdConfig.getInstance().getExcludedList(AdConfig.getInstance().exclusionConfig, adType, strKey);
    if (list == null || list.isEmpty()) {
      return true;
    }
    //这个地方的逻辑是：只要在排除列表之外，被放回来了。
    return !list.contains(application_key);
  }

}

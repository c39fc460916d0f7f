/*
 * Reports an ad event to DataAgent from the ad's type, id, page and name, with "default" as the
 * last argument.
 */
package com.ew.sdk.nads.stats;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.data.DataAgent;

public class AdEventTracker {

  public static void trackAdEvent(AdBase adBase, String eventName) {
    DataAgent.trackAdEvent(adBase.type, eventName, adBase.adId, adBase.page, adBase.name, "default");
  }

}

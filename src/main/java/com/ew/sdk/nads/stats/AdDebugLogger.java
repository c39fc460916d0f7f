/*
 * Writes one debug line describing an ad's state.
 */
package com.ew.sdk.nads.stats;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.data.PriorityAd;

public class AdDebugLogger {

  public static void logAdState(String message, AdBase adBase) {
    try {
      // For a PriorityAd the line adds priority, score and impression counts. A failed cast or
      // missing impression data lands in the catch, which logs only name, type and id.
      PriorityAd priorityAd = (PriorityAd) adBase;
      if (EwLog.isDebug())
        EwLog.debug(message + priorityAd.name + "_" + priorityAd.type + "_" + priorityAd.adId
                + " -priority: " + priorityAd.current_priority
                + " -score: " + priorityAd.score
                + "_max_impressions: " + priorityAd.current_impressions.max_impressions
                + "_had_impressions: " + priorityAd.current_impressions.had_impressions
        );
    } catch (Exception e) {
      if (EwLog.isDebug())
        EwLog.debug(message + adBase.name + "_" + adBase.type + "_" + adBase.adId);
    }
  }

}

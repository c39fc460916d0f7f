/*
 * Shared pacing rules for the ad managers. A level rule lets an ad through on only one show out of
 * every ad_level shows for a page, and a time-gap rule measures from InterstitialManager's last
 * show time. Level counts come either from AdStrategy's per-condition storage or from the per-page
 * map held here. Passing the gap check restarts the stored count at 1 and replaces the local map.
 */
package com.ew.sdk.ads.control;

import com.ew.sdk.util.EwLog;
import com.ew.sdk.ads.common.AdStrategy;
import com.ew.sdk.ads.model.AdConfig2;
import com.ew.sdk.plugin.PluginConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseManager {

    /**
     * Gap in milliseconds, refreshed on every hasGapCtrl call; -1 until the first call.
     */
    protected int gapMillis = -1;

    /**
     * Fallback per-page show counts used when the strategy gives no condition index.
     */
    private Map<String, Integer> levelCounts = new HashMap<>();

    /**
     * Returns true when this show must be skipped, and every call advances the count by one. With
     * ad_level 3 and ad_index 2, counts 1 to 5 give skip, show, skip, skip, show. Interstitials on
     * the home page are never level-controlled.
     */
    public boolean hasLevelsCtrl(String type, String page) {
        if ("interstitial".equals(type) && "home".equals(page)) {
            return false;
        }
        Map<String, Integer> levelMap = AdStrategy.getInstance().getAdLevelInfo(type, page);

        int showTimes = 1;
        int showCondition = 0;
        if (levelMap.containsKey("ad_condition_index")) {
            showCondition = levelMap.get("ad_condition_index");
            showTimes = levelMap.get("ad_show_times");
        } else {
            if (levelCounts.containsKey(page))
                showTimes = levelCounts.get(page);
        }

        int levels = levelMap.get("ad_level");
        int level_index = levelMap.get("ad_index");

        // An out-of-range index falls back to the last slot of the cycle.
        if (level_index > levels || level_index < 1) {
            level_index = levels;
        }

        // Position in the cycle, from 1 to levels, used only in the debug log.
        int current_index = showTimes % levels;

        if (current_index == 0)
            current_index = levels;

        if (EwLog.isDebug()) {
            EwLog.logInfo(BaseManager.class.getSimpleName(), "hasLevelsCtrl", null, type, page, " ad_level = " + levels + ", ad_index = " + level_index + ", current showIndex = " + current_index);
        }

        // A single level never skips; otherwise the show passes only when showTimes matches
        // ad_index modulo levels.
        if (levels > 1 && ((showTimes + levels - level_index) % levels) != 0) {
            if (levelMap.containsKey("ad_condition_index")) {
                AdStrategy.getInstance().updateShowTimes(type, page, showCondition, showTimes + 1);
            } else {
                levelCounts.put(page, showTimes + 1);
            }
            return true;
        }

        if (levelMap.containsKey("ad_condition_index")) {
            AdStrategy.getInstance().updateShowTimes(type, page, showCondition, showTimes + 1);
        } else {
            levelCounts.put(page, showTimes + 1);
        }
        return false;
    }

    /**
     * Returns true while less than the interstitial gap has passed since the last interstitial, or
     * since app start if none has been recorded. For example, a 30 s gap with 12 s elapsed gives
     * true. The interstitial gap is used whatever the type.
     */
    public boolean hasGapCtrl(String type, String page) {
        gapMillis = AdConfig2.getInstance().getGapSeconds("interstitial") * 1000;
        if (InterstitialManager.getInstance().lastShowTime == 0) {
            InterstitialManager.getInstance().lastShowTime = PluginConfig.appStartTime;
        }
        long current = System.currentTimeMillis() - InterstitialManager.getInstance().lastShowTime;
        if (EwLog.isDebug()) {
            EwLog.logInfo(BaseManager.class.getSimpleName(), "hasGapCtrl", null, type, page, " gap = " + gapMillis / 1000 + ", current Intervals =  " + current / 1000);
        }
        // A zero or negative elapsed time, such as after the clock moves back, counts as outside
        // the gap.
        if (current > 0L && current < gapMillis) {
            return true;
        } else {
            AdStrategy.getInstance().updateShowTimes(type, page, -1, 1);
            levelCounts = new HashMap<>();
            return false;
        }
    }
}

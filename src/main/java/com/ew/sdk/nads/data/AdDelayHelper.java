/*
 * Decides for each ad position whether an ad goes out "before", and how long to delay it, from
 * string configs held in public maps keyed by position id, with a "default" key as fallback.
 * shouldShow first uses up a global count of preset answers from AdConfig2, then draws at random
 * from a "before|after" weight. getDelayTime reads either one number or a "min-max" range.
 * Missing, empty or malformed configs give true and 0 respectively.
 */
package com.ew.sdk.nads.data;

import android.text.TextUtils;

import com.ew.sdk.nads.manager.AdConfig2;
import com.ew.sdk.util.EwLog;
import com.ew.sdk.util.RandomUtil;

import java.util.HashMap;
import java.util.Random;

public class AdDelayHelper {

    /**
     * Position id to a "before|after" weight string; ids that are not present use "default".
     */
    public HashMap<String, String> posWeightMap;
    /**
     * Position id to a delay string of the form "n" or "min-max"; ids that are not present use
     * "default".
     */
    public HashMap<String, String> delayTimeMap;
    public HashMap<String, String> configMap;

    /**
     * 通过权重配置得到这个广告是否以展示的方式出去
     */
    public boolean shouldShow(String posId) {
        //case1: 前X次直接返回默认结果
        if (AdConfig2.getInstance().defaultTimes > 0) {
            // Shared counter in AdConfig2: each call uses one preset answer until the count
            // reaches 0, after which the weights decide.
            AdConfig2.getInstance().defaultTimes--;
            return AdConfig2.getInstance().defaultBefore;
        }
        //case2: 通过权重计算
        if (posWeightMap == null || posWeightMap.isEmpty()) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdDelay_hasBefore_posweightMap is empty!!! default before out");
            }
            return true;
        }
        String weightString = "";
        if (posWeightMap.containsKey(posId)) {
            weightString = posWeightMap.get(posId);
        } else {
            // A missing "default" key yields null, which TextUtils.isEmpty treats as empty.
            weightString = posWeightMap.get("default");
        }
        if (TextUtils.isEmpty(weightString)) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdDelay_hasBefore_weight String is empty!!! default before out");
            }
            return true;
        }
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdDelay_hasBefore_weight: " + weightString);
        }
        // Format "before|after". Example "3|1" returns true with chance 3/4. A total of 0 or less
        // gives the default, before.
        String[] rights = weightString.split("\\|");
        if (rights.length == 2) {
            int before = 0;
            int after = 0;
            try {
                before = Integer.parseInt(rights[0]);
                after = Integer.parseInt(rights[1]);
            } catch (NumberFormatException e) {
                EwLog.logException(e);
                return true;
            }
            // Random.nextInt needs a positive bound, so a total of 0 or less is caught by the
            // short-circuit before the draw.
            return before + after <= 0 || new Random().nextInt(before + after) < before;
        } else {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdDelay_weight config is error!!! default before out" + weightString);
            }
            return true;
        }
    }

    public int getDelayTime(String posId) {
        if (delayTimeMap == null || delayTimeMap.isEmpty()) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdDelay_getDelayTime_delaytimeMap is empty!!! DelayTime = 0");
            }
            return 0;
        }
        String delayString = "";
        if (delayTimeMap.containsKey(posId)) {
            delayString = delayTimeMap.get(posId);
        } else {
            delayString = delayTimeMap.get("default");
        }
        if (TextUtils.isEmpty(delayString)) {
            if (EwLog.isDebug()) {
                EwLog.debug("NGAds_AdDelay_getDelayTime_delayTime String is empty!!! DelayTime = 0");
            }
            return 0;
        }
        if (EwLog.isDebug()) {
            EwLog.debug("NGAds_AdDelay_getDelayTime_delayTime: " + delayString);
        }
        String[] times = delayString.split("-");
        if (times.length == 2) {
            int leftTime = 0;
            int rightTime = 0;
            try {
                leftTime = Integer.parseInt(times[0]);
                rightTime = Integer.parseInt(times[1]);
            } catch (NumberFormatException e) {
                EwLog.logException(e);
                return 0;
            }
            // The draw is reduced modulo the range size and added to the left value. For "2-5" the
            // modulus is 4, so a non-negative draw gives 2 to 5.
            final int randomNum = RandomUtil.nextInt(rightTime) % (rightTime - leftTime + 1);
            return leftTime + randomNum;
        } else if (times.length == 1) {
            try {
                // A single number is used as a fixed delay. A string with two or more dashes gives
                // 0, and so does "-5", whose empty first part fails to parse.
                return Integer.valueOf(times[0]);
            } catch (NumberFormatException e) {
                EwLog.logException(e);
                return 0;
            }
        } else {
            return 0;
        }

    }

}

/*
 * Ad data for priority-based ordering: current_priority and score set the rank used by
 * PriorityComparator, alongside lists of priority conditions and impression limits.
 */
package com.ew.sdk.nads.data;

import com.ew.sdk.ads.model.AdBase;

import java.util.ArrayList;

/**
 * 优先级算法广告数据
 *
 */
public class PriorityAd extends AdBase {
    /**
     * Weighted at 10000 times the score in PriorityComparator, so it outranks score unless a score
     * reaches 10000.
     */
    public int current_priority = 1;
    public ArrayList<ConditionValue> priorityList = new ArrayList<ConditionValue>();
    public ArrayList<ImpressionLimit> maxImpressionsList = new ArrayList<ImpressionLimit>(1);
    public double score = 0;
    public ImpressionLimit current_impressions;
    public String condition = "";

    public PriorityAd(String name, String type) {
        super(name, type);
    }

    /**
     * 判断一个广告对象是否和另一个广告对象相同
     */
    public boolean isSameOne(AdBase adBase) {
        if (adBase == null)
            return false;
        if (this != adBase) {
            try {
                // The same reference counts as the same ad. Otherwise a null name, adId or type
                // throws, is caught and counts as different.
                if (!name.equals(adBase.name) || !adId.equals(adBase.adId))
                    return false;
                if (!type.equals(adBase.type))
                    return false;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}

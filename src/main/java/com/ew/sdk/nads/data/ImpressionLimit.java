/*
 * An expression rule with an impression cap, 1000 by default, and a count of impressions already
 * made, which starts at 0.
 */
package com.ew.sdk.nads.data;

import com.ew.sdk.plugin.ExpressionRule;

import java.io.Serializable;

public class ImpressionLimit extends ExpressionRule implements Serializable {
    public int max_impressions = 1000;
    public int had_impressions = 0;

    /**
     * 判断2个限制条件是否相同，主要是max_impressions是否相同
     */
    public boolean compare(ImpressionLimit impressionLimit) {
        if (this == impressionLimit) return true;
        if (!expression.equals(impressionLimit.expression)) return false;
        // had_impressions is not compared, so two limits that differ only in their count are
        // treated as the same.
        return max_impressions == impressionLimit.max_impressions && priority.intValue() == impressionLimit.priority.intValue();

    }
}

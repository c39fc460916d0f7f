/*
 * Orders PriorityAd objects, cast from Object, by combined score, highest first.
 */
package com.ew.sdk.nads.manager;

import com.ew.sdk.nads.data.PriorityAd;

import java.util.Comparator;

class AdScoreComparator implements Comparator {


    final AdConfig2 configService;

    AdScoreComparator(AdConfig2 configService) {
        this.configService = configService;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareScore((PriorityAd) o1, (PriorityAd) o2);
    }

    public int compareScore(PriorityAd left, PriorityAd right) {
        // Example: priority 1 with score 500 gives 10500 and sorts ahead of priority 0 with score
        // 9000.
        double leftScore = left.current_priority * 10000 + left.score;
        double rightScore = right.current_priority * 10000 + right.score;
        // Sorts in descending order of combined score; equal scores compare as equal.
        if (leftScore < rightScore) {
            return 1;
        } else if (leftScore == rightScore) {
            return 0;
        }
        return -1;
    }
}

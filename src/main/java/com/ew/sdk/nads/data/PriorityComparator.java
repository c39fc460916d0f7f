/*
 * Sorts PriorityAd objects from the highest combined rank down.
 */
package com.ew.sdk.nads.data;

import java.util.Comparator;

/**
 * 优先级算法的广告排序对比器
 *
 */
public class PriorityComparator implements Comparator {


    /**
     * Sorts by current_priority*10000+score in descending order; equal items return 0.
     */
    @Override
    public int compare(Object o1, Object o2) {
        PriorityAd priorityAd1 = (PriorityAd) o1;
        PriorityAd priorityAd2 = (PriorityAd) o2;
        // Example: priority 2 with score 35.5 gives 20035.5, which ranks above priority 1 with
        // score 9999, giving 19999.
        double score1 = (priorityAd1.current_priority * 10000 + priorityAd1.score);
        double score2 = (priorityAd2.current_priority * 10000 + priorityAd2.score);

        if (score1 < score2)
            return 1;
        else if (score1 > score2)
            return -1;
        else
            return 0;
    }

}

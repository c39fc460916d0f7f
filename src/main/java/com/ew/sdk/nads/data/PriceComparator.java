/*
 * Orders BidAdWrapper objects by the price of their bid response, highest first, for sorting bids.
 */
package com.ew.sdk.nads.data;

import java.util.Comparator;

/**
 * 按出价排序的广告对比器
 *
 */
public class PriceComparator implements Comparator {


    /**
     * Orders bids by highest price first; equal prices return 0.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so every element must be a BidAdWrapper or the cast throws
        // ClassCastException.
        BidAdWrapper bidAdWrapper1 = (BidAdWrapper) o1;
        BidAdWrapper bidAdWrapper2 = (BidAdWrapper) o2;

        if (bidAdWrapper1.bidResponse.getPrice() < bidAdWrapper2.bidResponse.getPrice()) {
            return 1;
        } else if (bidAdWrapper1.bidResponse.getPrice() > bidAdWrapper2.bidResponse.getPrice()) {
            return -1;
        } else {
            return 0;
        }
    }

}

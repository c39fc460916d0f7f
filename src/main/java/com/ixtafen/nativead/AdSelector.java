/*
 * Builds the ordered list of AdItem entries to show. It picks one of five strategies from the
 * Conditions flags and from how many weighted items the Source reports. Each strategy queries the
 * Source by index at the time select is called. Every strategy builds a new list, except the empty
 * one, which returns an immutable list.
 */
package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AdSelector {
    interface Source {
        int getFixedIdAt(int index);
        long getWeight(int index);
        int getTotalCount();
        int getWeightedCount();
        boolean isFixed(int index);
        int getFixedId(int index);
        int getWeightedId(int index);
        int getStartIndex(int count);
    }

    interface Conditions {
        boolean isEnabled();
        boolean isLeading();
        boolean isOverflowing();
    }

    private interface Selector {
        List<AdItem> select();
    }

    private Source source;
    private Conditions conditions;
    private Selector selectorWeightedOnly = new WeightedSelector();
    private Selector selectorFixedOnly = new FixedSelector();
    private Selector selectorEmpty = new EmptySelector();
    private Selector selectorInterleaved = new InterleavedSelector();
    private Selector selectorTail = new TailSelector();

    AdSelector(Source source, Conditions conditions) {
        this.source = source;
        this.conditions = conditions;
    }

    List<AdItem> select() {
        return chooseSelector().select();
    }

    /**
     * With the feature disabled, this returns the weighted items only. With no weighted items, fixed
     * ones are returned only when leading.
     */
    private Selector chooseSelector() {
        if (conditions.isEnabled()) {
            if (source.getWeightedCount() == 0) {
                if (conditions.isLeading()) {
                    return selectorFixedOnly;
                }
                return selectorEmpty;
            } else {
                // With weighted items present, overflowing adds the remaining fixed entries after
                // the interleaved ones; otherwise the interleaved list is returned on its own.
                if (conditions.isOverflowing()) {
                    return selectorTail;
                }
                return selectorInterleaved;
            }
        } else {
            return selectorWeightedOnly;
        }
    }

    private class WeightedSelector implements Selector {
        @Override
        public List<AdItem> select() {
            List<AdItem> selections = new ArrayList<>(source.getWeightedCount());
            for (int i = 0; i < source.getWeightedCount(); i++) {
                selections.add(AdItem.ofWeighted(source.getWeightedId(i), source.getWeight(i)));
            }
            return selections;
        }
    }

    private class FixedSelector implements Selector {
        @Override
        public List<AdItem> select() {
            List<AdItem> selections = new ArrayList<>(source.getTotalCount());
            for (int i = 0; i < source.getTotalCount(); i++) {
                selections.add(AdItem.ofFixed(source.getFixedId(i)));
            }
            return selections;
        }
    }

    private class EmptySelector implements Selector {
        @Override
        public List<AdItem> select() {
            // Shared and immutable, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    private class InterleavedSelector implements Selector {
        @Override
        public List<AdItem> select() {
            int weightedCount = source.getWeightedCount();
            // The walk covers the start index reported for this count plus one slot per weighted
            // item.
            int requiredCount = source.getStartIndex(weightedCount) + weightedCount;

            List<AdItem> selections = new ArrayList<>(requiredCount);
            int nextWeightedIndex = 0;
            // Fixed slots get their id from getFixedIdAt, and other slots take the next weighted
            // item. The loop stops right after the last weighted item, so fixed slots after it are
            // left out. Example: with two weighted items, getStartIndex(2) returning 3 and slots 0
            // and 2 fixed, the list is fixed 0, weighted 0, fixed 2, weighted 1, and slot 4 is
            // never visited.
            for (int i = 0; i < requiredCount; i++) {
                if (source.isFixed(i)) {
                    selections.add(AdItem.ofFixed(source.getFixedIdAt(i)));
                } else if (nextWeightedIndex < source.getWeightedCount()) {
                    try {
                        AdItem item = AdItem.ofWeighted(source.getWeightedId(nextWeightedIndex), source.getWeight(nextWeightedIndex));
                        selections.add(item);
                        nextWeightedIndex++;
                        if (nextWeightedIndex >= weightedCount) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    break;
                }
            }
            return selections;
        }
    }

    private class TailSelector implements Selector {
        private InterleavedSelector base = new InterleavedSelector();

        @Override
        public List<AdItem> select() {
            List<AdItem> selections = base.select();
            // Adds fixed ids from getStartIndex of the weighted count up to the total, using
            // getFixedId. A start index of 3 and a total of 6 add ids 3, 4 and 5.
            int offset = source.getStartIndex(source.getWeightedCount());
            for (int i = offset; i < source.getTotalCount(); i ++) {
                selections.add(AdItem.ofFixed(source.getFixedId(i)));
            }
            return selections;
        }
    }
}

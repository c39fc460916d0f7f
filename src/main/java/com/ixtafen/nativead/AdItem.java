/*
 * Immutable entry for one ad slot: a position, a weight and a fixed flag. Instances come only from
 * the two factories.
 */
package com.ixtafen.nativead;

class AdItem {
    final long weight;
    final int position;
    final boolean fixed;

    private AdItem(int position, long weight, boolean fixed) {
        this.position = position;
        this.weight = weight;
        this.fixed = fixed;
    }

    static AdItem ofFixed(int position) {
        // Fixed items reuse their position as their weight, so ofFixed(3) has weight 3.
        return new AdItem(position, position, true);
    }

    static AdItem ofWeighted(int position, long weight) {
        return new AdItem(position, weight, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdItem that = (AdItem) o;

        return position == that.position && weight == that.weight && fixed == that.fixed;
    }
}

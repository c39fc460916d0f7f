/*
 * Gives DiffUtil the old and new lists of AdItem. They are passed together through setItems, and
 * until then both lists are empty and both sizes are zero.
 */
package com.ixtafen.nativead;

import android.support.v7.util.DiffUtil;

import java.util.Collections;
import java.util.List;

class AdDiffCallback extends DiffUtil.Callback {
    private List<AdItem> oldItems = Collections.emptyList();
    private List<AdItem> newItems = Collections.emptyList();

    void setItems(List<AdItem> oldItems, List<AdItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        AdItem oldItem = oldItems.get(oldItemPosition);
        AdItem newItem = newItems.get(newItemPosition);
        // Items match on position and weight only; the fixed flag is not compared.
        return oldItem.position == newItem.position && oldItem.weight == newItem.weight;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Always true, so DiffUtil reports only insertions, removals and moves, never content
        // changes.
        return true;
    }
}

package com.ixtafen.nativead;

import android.app.Activity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a host list adapter and shows promoted apps between its rows. The ads come from
 * NativeAdManager; the list placement (offset, interval, then interval2) puts them in slots, and
 * AdSelector decides which host rows and ads make up the list.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AdSelector.Source, AdSelector.Conditions, IndexMapper.IndexSource {
    /**
     * Host view types pass through unchanged, so the host must never use Integer.MIN_VALUE.
     */
    private static final int TYPE_AD = Integer.MIN_VALUE;

    private final RecyclerView.Adapter host;
    private final int layoutId;
    private final int maxCount;
    private final NativeAdManager manager;
    private final AdSelector selector = new AdSelector(this, this);
    private final IndexMapper indexMapper = new IndexMapper(this);
    private final AdDiffCallback diffCallback = new AdDiffCallback();
    private List<AdConfig2.AppEntry> entries = Collections.emptyList();
    private AdConfig2.AdPlacement placement;
    private List<AdItem> items = Collections.emptyList();
    /** For each slot, how many ads stand at or before it. */
    private int[] adsUpTo = {0};

    private final AdListener listener = new AdListener() {
        @Override
        void onAdsLoaded(List<AdConfig2.AppEntry> loaded, AdConfig2.AdPlacement loadedPlacement) {
            // A maxCount of 0 or less keeps every loaded entry. The copy keeps set() in
            // onPendingReady out of the manager's list.
            int count = maxCount > 0 ? Math.min(maxCount, loaded.size()) : loaded.size();
            entries = new ArrayList<>(loaded.subList(0, count));
            placement = loadedPlacement;
            update();
        }

        @Override
        void onImageReady(String url) {
            // A clicked ad is swapped for its candidate once the user is back and the image is here.
            if (pendingClick != null && url.equals(pendingClick.second.imageUrl)) {
                manager.setPendingListener(this);
            }
            // Refreshes only when the image belongs to an entry shown here.
            for (AdConfig2.AppEntry entry : entries) {
                if (url.equals(entry.imageUrl)) {
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        void onPendingReady() {
            // The position was taken at click time and the list may have changed since.
            // Out-of-range or host rows are left alone.
            int position = pendingClick.first;
            if (position >= 0 && position < items.size() && !items.get(position).fixed) {
                // An ad row's position is its index into entries.
                entries.set(items.get(position).position, pendingClick.second);
                notifyDataSetChanged();
            }
            // Cleared in every case, so a stale click is never replayed.
            pendingClick = null;
        }
    };

    /**
     * @param layoutId the ad row: any layout with the native_ad_image view
     * @param maxCount the most ads shown, or 0 for all that the config places
     */
    public NativeAdAdapter(Activity activity, RecyclerView.Adapter host, int layoutId, int maxCount) {
        this.host = host;
        this.layoutId = layoutId;
        this.maxCount = maxCount;
        manager = NativeAdManager.getInstance(activity);
        // Host changes reselect without diffing and refresh the whole list.
        host.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                items = selector.select();
                notifyDataSetChanged();
            }
        });
        // Host rows are selected before any ad request, so they show while ads load.
        items = selector.select();
        manager.requestAd(activity, listener);
    }

    private void update() {
        // Order matters: rebuild the slot table, select, diff against the old items, assign, then
        // dispatch. That way callbacks read the new list.
        adsUpTo = indexMapper.buildCumulativeFlags();
        List<AdItem> newItems = selector.select();
        diffCallback.setItems(items, newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
        items = newItems;
        result.dispatchUpdatesTo(this);
    }

    /** The slot of the given ad: offset, then interval rows after the first ad, interval2 after the others. */
    private int slotOf(int ad) {
        // With offset 2, interval 3 and interval2 5, ads sit at slots 2, 6 and 12.
        int slot = placement.offset;
        for (int k = 1; k <= ad; k++) {
            slot += 1 + (k == 1 ? placement.interval : placement.secondInterval);
        }
        return slot;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdItem item = items.get(position);
        // Host rows keep the host's own view type and index.
        return item.fixed ? host.getItemViewType(item.position) : TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
        return host.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdItem item = items.get(position);
        if (item.fixed) {
            host.onBindViewHolder(holder, item.position);
        } else {
            AdConfig2.AppEntry entry = entries.get(item.position);
            // Entries without their own colours keep the layout's.
            ((NativeAdViewHolder) holder).bind(listener, entry, manager, entry.bgColor != 0);
        }
    }

    // AdSelector.Source: host rows by host index, ads by entry index.

    @Override
    public int getFixedIdAt(int index) {
        // The host index is the list index minus the ads at or before it. Past the table, all ads
        // count: with ads at 2 and 6, row 7 is host row 5.
        return index - (index < adsUpTo.length ? adsUpTo[index] : count());
    }

    @Override
    public long getWeight(int index) {
        return entries.get(index).weight;
    }

    @Override
    public int getTotalCount() {
        return host.getItemCount();
    }

    @Override
    public int getWeightedCount() {
        // Stays 0 until a placement arrives, so no slots exist before loading.
        return placement == null ? 0 : entries.size();
    }

    @Override
    public boolean isFixed(int index) {
        // A row is a host row only when it is no ad slot and maps inside the host's count.
        return !isSet(index) && getFixedIdAt(index) < getTotalCount();
    }

    @Override
    public int getFixedId(int index) {
        return index;
    }

    @Override
    public int getWeightedId(int index) {
        return index;
    }

    @Override
    public int getStartIndex(int count) {
        // Host rows that come before the last ad: its slot minus the count-1 ads ahead of it. Two
        // ads at slots 2 and 6 give 5.
        return count == 0 ? 0 : slotOf(count - 1) - (count - 1);
    }

    // AdSelector.Conditions

    @Override
    public boolean isEnabled() {
        // A banner place shows ads alone; a list interleaves them with its rows.
        return !listener.banner;
    }

    @Override
    public boolean isLeading() {
        // The host rows lead: they show while no ad is loaded.
        return true;
    }

    @Override
    public boolean isOverflowing() {
        // True when the host has more rows than fit before the last ad.
        return getTotalCount() > getStartIndex(getWeightedCount());
    }

    // IndexMapper.IndexSource: the ad slots.

    @Override
    public int count() {
        return getWeightedCount();
    }

    @Override
    public int valueAt(int i) {
        return slotOf(i);
    }

    @Override
    public boolean isSet(int index) {
        // Each slotOf call is itself a loop, so this check costs about count squared.
        for (int i = 0; i < count(); i++) {
            if (slotOf(i) == index) {
                return true;
            }
        }
        return false;
    }
}

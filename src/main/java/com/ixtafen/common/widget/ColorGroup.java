/*
 * Shows a horizontally scrolling grid of ColorButton items whose colors come from an array
 * resource, either one flat color array or an array of such arrays that are joined in order with
 * dividers between sets. The inner ColorAdapter keeps per-position selected and checked flags: a
 * tap selects an item, a second tap on the already selected item also checks it when the group is
 * checkable. Every tap reports the tapped color to each registered ViewCallback. The colors array
 * is filled in initAttributes before the adapter is built, because the adapter sizes its state
 * arrays from it.
 */
package com.ixtafen.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixtafen.common.R;
import com.ixtafen.common.ViewCallback;
import com.ixtafen.common.util.Containers;
import com.ixtafen.common.util.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ColorGroup extends RecyclerView {
    private int[] colors;
    private ColorAdapter adapter;
    private boolean checkable;
    /**
     * Each listener receives this group and the tapped color on every tap.
     */
    private Set<ViewCallback> listeners = Containers.newHashSet();

    public ColorGroup(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ColorGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ColorGroup, 0, 0);

        int rowCount = a.getInt(R.styleable.ColorGroup_rowCount, 1);
        checkable = a.getBoolean(R.styleable.ColorGroup_checkable, true);
        // With a horizontal GridLayoutManager the span count is the number of rows, so items fill
        // columns top to bottom and scroll sideways.
        setLayoutManager(new GridLayoutManager(context, rowCount, GridLayoutManager.HORIZONTAL, false));
        // The multi-set attribute takes precedence; if neither attribute is given the adapter
        // stays null.
        int colorSetsId = a.getResourceId(R.styleable.ColorGroup_colorSetsId, -1);
        Logger.info("res id:" + colorSetsId + ", row count:" + rowCount);
        if (colorSetsId != -1) {
            // The styled array is recycled before a is reused, and the recycle at the end of this
            // method releases whichever array a then holds.
            a.recycle();
            a = getResources().obtainTypedArray(colorSetsId);

            final int[] counts = new int[a.length()];
            List<Integer> colorList = Containers.newArrayList();
            for (int i = 0; i < counts.length; i++) {
                int componentId = a.getResourceId(i, -1);
                // Each entry of the outer array names another array resource; counts records each
                // set's length for the divider pass below.
                TypedArray colorSet = getResources().obtainTypedArray(componentId);
                counts[i] = colorSet.length();
                for (int j = 0; j < colorSet.length(); j++) {
                    colorList.add(colorSet.getColor(j, Color.TRANSPARENT));
                }
                colorSet.recycle();
            }
            colors = new int[colorList.size()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = colorList.get(i);
            }
            // Dividers go on the last two items of every color set except the final one
            Set<Integer> dividers = Containers.newHashSet();
            // Sets of sizes 4, 3 and 5 give dividers at 2 and 3, then base 4 gives 5 and 6, and
            // the last set adds none. A one-item set also adds base - 1.
            int base = 0;
            for (int i = 0; i < counts.length - 1; i++) {
                dividers.add(base + counts[i] - 1);
                dividers.add(base + counts[i] - 2);
                base += counts[i];
            }
            // Built only after colors is filled, since the adapter's field initializers read
            // colors.length.
            adapter = new ColorAdapter(dividers);
        } else {
            int colorSetId = a.getResourceId(R.styleable.ColorGroup_colorSetId, -1);
            if (colorSetId != -1) {
                a.recycle();
                a = getResources().obtainTypedArray(colorSetId);
                colors = new int[a.length()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = a.getColor(i, Color.TRANSPARENT);
                }
                adapter = new ColorAdapter();
                Logger.info("length:" + colors.length);
            }
        }

        setAdapter(adapter);
        a.recycle();
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    /**
     * Binds one ColorButton per color and owns the selection and check state, which lives here
     * rather than in the recycled views.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ItemViewHolder> {
        boolean[] selectedStates = new boolean[colors.length];
        boolean[] checkStates = new boolean[colors.length];
        /**
         * -1 means nothing is selected or checked yet; these indexes let a tap clear the previous
         * item without scanning the arrays.
         */
        int lastSelected = -1;
        int lastChecked = -1;
        Set<Integer> dividerPositions;

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ColorAdapter() {
        }

        public ColorAdapter(Set<Integer> dividers) {
            dividerPositions = dividers;
        }

        public void clearSelection() {
            // Resets both indexes and flags, then rebinds every row so no ring or check mark
            // remains.
            lastChecked = lastSelected = -1;
            Arrays.fill(selectedStates, false);
            Arrays.fill(checkStates, false);
            notifyDataSetChanged();
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.item_color_button, parent, false);
            return new ItemViewHolder(v);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            ColorButton colorButton = holder.colorButton;
            // A selected ColorButton draws its ring, so selection shows as a ring.
            colorButton.setSelected(selectedStates[position]);
            holder.check.setVisibility(checkStates[position] ? VISIBLE : GONE);
            colorButton.setColor(colors[position]);
            holder.colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastSelected >= 0) {
                        selectedStates[lastSelected] = false;
                    }
                    // Only a tap on the item that is already selected checks it; with checkable
                    // off, repeated taps merely keep it selected.
                    if (lastSelected == position && ColorGroup.this.checkable) {
                        if (lastChecked >= 0) {
                            checkStates[lastChecked] = false;
                        }

                        checkStates[position] = true;
                        lastChecked = position;
                    }
                    // Listeners run before the new selection is recorded, so they see the color
                    // but the state has not changed yet.
                    for (ViewCallback listener : listeners) {
                        listener.accept(ColorGroup.this, ((ColorButton) v).getColor());
                    }
                    selectedStates[position] = true;
                    lastSelected = position;
                    // A full rebind is needed because the previously selected and checked rows
                    // must also redraw.
                    notifyDataSetChanged();
                }
            });
            // For a single flat color set there are no divider positions, so the divider keeps its
            // visibility from the inflated layout.
            if (dividerPositions != null) {
                holder.divider.setVisibility(dividerPositions.contains(position) ? VISIBLE : GONE);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ColorButton colorButton;
            View check, divider;

            public ItemViewHolder(View itemView) {
                super(itemView);

                colorButton = ButterKnife.findById(itemView, R.id.colorButton);
                divider = ButterKnife.findById(itemView, R.id.divider);
                check = ButterKnife.findById(itemView, R.id.check);
            }
        }
    }
}

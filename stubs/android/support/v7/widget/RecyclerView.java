/*
 * Stand-in for the support library's RecyclerView. It creates and binds a holder for every item
 * (no recycling) into a GridLayout that scrolls along the layout manager's orientation, span
 * items across, and rebuilds them when its adapter reports a change.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }
    };
    private GridLayoutManager layoutManager;
    private Adapter adapter;
    private GridLayout grid;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        removeAllViews();
        grid = new GridLayout(getContext());
        FrameLayout scroller;
        if (layoutManager.orientation == GridLayoutManager.HORIZONTAL) {
            grid.setOrientation(GridLayout.VERTICAL);
            grid.setRowCount(layoutManager.spanCount);
            scroller = new HorizontalScrollView(getContext());
            scroller.addView(grid, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            grid.setColumnCount(layoutManager.spanCount);
            scroller = new ScrollView(getContext());
            scroller.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bindItems();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        bindItems();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Measures the items in the layout pass, as the support library's list does, so that items
     * added while an ancestor held back their request for layout still get their size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        onMeasure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressWarnings("unchecked")
    private void bindItems() {
        if (grid == null) {
            return;
        }
        grid.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // The parent passed here is the inner GridLayout, not this view as in the support
            // library, so item layouts inflated against it get GridLayout params, which the lines
            // below convert.
            ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            GridLayout.LayoutParams gridParams = params instanceof MarginLayoutParams
                    ? new GridLayout.LayoutParams((MarginLayoutParams) params)
                    : new GridLayout.LayoutParams(params != null ? params : new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (layoutManager.orientation == GridLayoutManager.HORIZONTAL) {
                gridParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                gridParams.height = 0;
            } else {
                gridParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                gridParams.width = 0;
            }
            grid.addView(holder.itemView, gridParams);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }
}

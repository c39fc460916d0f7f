/*
 * Stand-in for the support library's ViewPager: pages side by side, one screen wide, the current
 * one and its neighbours instantiated; a horizontal swipe past a third of the width (or a fling)
 * turns the page.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    private final SparseArray<Object> items = new SparseArray<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };
    private PagerAdapter adapter;
    private PageTransformer pageTransformer;
    private int currentItem;
    private int touchSlop;
    private int minFlingVelocity;
    private float downX, downY;
    private boolean beingDragged;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            for (int i = items.size() - 1; i >= 0; i--) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            items.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        // Jumps to the page without animation; the support library scrolls smoothly once the pager
        // has been laid out.
        scrollTo(currentItem * getWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                // Only onPageSelected is called in this stub; the support library also reports
                // onPageScrolled and onPageScrollStateChanged.
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // The drawing-order flag is ignored here; the support library uses it to order the drawing
        // of pages.
        pageTransformer = transformer;
    }

    private void populate() {
        int count = adapter.getCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position >= count || Math.abs(position - currentItem) > 1) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = currentItem - 1; position <= currentItem + 1; position++) {
            if (position >= 0 && position < count && items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            if (position >= 0) {
                int left = position * width + getPaddingLeft();
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        scrollTo(currentItem * width, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pageTransformer != null && getWidth() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                pageTransformer.transformPage(child, (float) (child.getLeft() - getPaddingLeft() - l) / getWidth());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    beingDragged = true;
                }
                break;
        }
        trackVelocity(ev);
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        int width = getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            // Follows the finger from the first move, with no touch-slop check, whereas the
            // support library starts a drag only once the slop is passed.
            case MotionEvent.ACTION_MOVE:
                int max = (adapter.getCount() - 1) * width;
                int x = (int) (currentItem * width - (ev.getX() - downX));
                scrollTo(Math.max(0, Math.min(x, max)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                beingDragged = false;
                int target = currentItem;
                // At most one page turns, after a drag past a third of the width or at fling
                // speed; the support library picks the target page by its own distance and
                // velocity rules.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > touchSlop
                        && (Math.abs(dx) > width / 3f || Math.abs(velocity) > minFlingVelocity)) {
                    target += dx < 0 ? 1 : -1;
                }
                setCurrentItem(target);
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}

/*
 * Stand-in for the support library's GridLayoutManager: the span count and orientation that the
 * stand-in RecyclerView lays its items out by.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int spanCount;
    final int orientation;

    /**
     * Unlike the library, reverseLayout is ignored.
     */
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        this.spanCount = spanCount;
        this.orientation = orientation;
    }
}

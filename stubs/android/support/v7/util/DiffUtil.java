/*
 * Stand-in for the support library's DiffUtil. The stand-in RecyclerView redraws whole lists, so
 * the result only tells whether the two lists differ and, if they do, notifies the adapter.
 */
package android.support.v7.util;

import android.support.v7.widget.RecyclerView;

public class DiffUtil {
    public static DiffResult calculateDiff(Callback callback) {
        boolean changed = callback.getOldListSize() != callback.getNewListSize();
        for (int i = 0; !changed && i < callback.getNewListSize(); i++) {
            changed = !callback.areItemsTheSame(i, i) || !callback.areContentsTheSame(i, i);
        }
        return new DiffResult(changed);
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static class DiffResult {
        private final boolean changed;

        DiffResult(boolean changed) {
            this.changed = changed;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            if (changed) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}

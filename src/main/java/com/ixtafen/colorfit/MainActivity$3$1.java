package com.ixtafen.colorfit;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtafen.colorfit.util.AppPreferences;

/**
 * Listener for one color-group page; it keeps the adapter's single selection and the one-time zoom
 * hint in step.
 */
class MainActivity$3$1 implements ColorGroupLayout.OnColorSelectListener {
    final MainActivity$3 this$1;
    final ColorGroupLayout val$colorGroupLayout;
    final ViewGroup val$container;
    final int val$position;

    MainActivity$3$1(MainActivity$3 this$1, ColorGroupLayout val$colorGroupLayout, int val$position, ViewGroup val$container) {
        this.this$1 = this$1;
        this.val$colorGroupLayout = val$colorGroupLayout;
        this.val$position = val$position;
        this.val$container = val$container;
    }

    @Override
    public void onColorSelected(int color, int position) {
        // A locked page never changes the selection; it only offers unlocking, keyed by the same
        // "colorGroup"+page name the adapter reads.
        if (this.val$colorGroupLayout.isLocked()) {
            this.this$1.activity.showNoAdsPrompt(position, "colorGroup" + position);
            return;
        }
        // More than one page away, the old layout may already be destroyed by the pager, so it is
        // dropped rather than cleared.
        if (Math.abs(this.this$1.selectedPage - this.val$position) > 1) {
            this.this$1.selectedLayout = null;
        } else if (!(this.this$1.selectedLayout == null || this.this$1.selectedPage == this.val$position)) {
            this.this$1.selectedLayout.clearSelection();
        }
        this.this$1.selectedLayout = this.val$colorGroupLayout;
        this.this$1.selectedPage = this.val$position;
        // Here position is the swatch index inside the group, not the page index.
        this.this$1.selectedColor = position;
        this.this$1.activity.tintView.setColor(color);
        // The stored flag is read again because another screen may have shown the hint since this
        // adapter was built.
        if (!this.this$1.zoomHintShown) {
            this.this$1.zoomHintShown = AppPreferences.getGestureHelp(this.val$container.getContext(), GestureHelp.ZOOM);
            if (!this.this$1.zoomHintShown) {
                this.this$1.zoomHintShown = true;
                // Saved before the hint is shown, so it appears at most once per install.
                AppPreferences.setGestureHelp(this.val$container.getContext(), GestureHelp.ZOOM, true);
                this.this$1.activity.bottomHelpContainer.setVisibility(0);
                ((ImageView) this.this$1.activity.gestureIndicator).setImageLevel(1);
                this.this$1.activity.swipeHelp.setText(R.string.zoom_description);
                this.this$1.activity.help.setVisibility(4);
            }
        }
    }
}

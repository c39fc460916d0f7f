/*
 * Handles a swatch tap on one page of the colour pager. A locked page sends the user to the unlock
 * prompt. Otherwise the tap moves the adapter's single selection to this page's layout and applies
 * the colour to the picture through the activity's tint view. On the first colour ever picked it
 * also shows the zoom hint.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtafen.colorfit.util.AppPreferences;

class ColorPageSelectListener implements ColorGroupLayout.OnColorSelectListener {
    final ColorPagerAdapter adapter;
    final ColorGroupLayout layout;
    final ViewGroup container;
    final int page;

    ColorPageSelectListener(ColorPagerAdapter adapter, ColorGroupLayout layout, int page, ViewGroup container) {
        this.adapter = adapter;
        this.layout = layout;
        this.page = page;
        this.container = container;
    }

    @Override
    public void onColorSelected(int color, int position) {
        if (this.layout.isLocked()) {
            // The reward key matches the "colorGroup" + page flags that refreshLocks reads.
            this.adapter.activity.showNoAdsPrompt(position, "colorGroup" + position);
            return;
        }
        // A selected layout more than one page away is dropped without being cleared. One on the
        // same or a neighbouring page keeps or loses its selection instead: after a tap on page 3,
        // a selection on page 2 is cleared.
        if (Math.abs(this.adapter.selectedPage - this.page) > 1) {
            this.adapter.selectedLayout = null;
        } else if (!(this.adapter.selectedLayout == null || this.adapter.selectedPage == this.page)) {
            this.adapter.selectedLayout.clearSelection();
        }
        this.adapter.selectedLayout = this.layout;
        this.adapter.selectedPage = this.page;
        this.adapter.selectedColor = position;
        this.adapter.activity.tintView.setColor(color);
        if (!this.adapter.zoomHintShown) {
            // The stored flag is read only while the adapter's field is false. It is written true
            // before the hint appears, so the hint shows once across launches.
            this.adapter.zoomHintShown = AppPreferences.getGestureHelp(this.container.getContext(), GestureHelp.ZOOM);
            if (!this.adapter.zoomHintShown) {
                this.adapter.zoomHintShown = true;
                AppPreferences.setGestureHelp(this.container.getContext(), GestureHelp.ZOOM, true);
                this.adapter.activity.bottomHelpContainer.setVisibility(View.VISIBLE);
                ((ImageView) this.adapter.activity.gestureIndicator).setImageLevel(1);
                this.adapter.activity.swipeHelp.setText(R.string.zoom_description);
                this.adapter.activity.help.setVisibility(View.INVISIBLE);
            }
        }
    }
}

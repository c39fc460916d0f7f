/*
 * Shows one page per color group in a pager. instantiateItem builds a ColorGroupLayout for the
 * group at that position, adds it to the container and returns it. selectedPage and selectedColor
 * are read to restore a highlighted color when a page is rebuilt, and the activity's flags and a
 * stored per-page preference decide whether the page is locked.
 */
package com.ixtafen.colorfit;

import android.view.ViewGroup;

import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.common.widget.SimplePagerAdapter;

class ColorPagerAdapter extends SimplePagerAdapter {
    final MainActivity activity;
    final int[][] colorGroups;
    ColorGroupLayout selectedLayout;
    /**
     * -1000 is a "no selection" marker; no page index equals it, so no page restores a selection
     * until selectedPage is set to a real index.
     */
    int selectedColor = -1000;
    int selectedPage = -1000;
    boolean zoomHintShown = false;

    ColorPagerAdapter(MainActivity activity, int[][] colorGroups) {
        this.activity = activity;
        this.colorGroups = colorGroups;
        this.zoomHintShown = AppPreferences.getGestureHelp(activity.getApplicationContext(), GestureHelp.ZOOM);
    }

    @Override
    public int getCount() {
        return colorGroups.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ColorGroupLayout layout = new ColorGroupLayout(container.getContext());
        layout.setPageIndex(position);
        layout.setColors(colorGroups[position]);
        layout.setOnColorSelectListener(new ColorPageSelectListener(this, layout, position, container));
        if (position == this.selectedPage) {
            layout.selectColor(this.selectedColor);
        }
        // Pages 0 and 1 are never locked; another page is locked only when the activity is not
        // VIP-unlocked, its mission lock is on and the stored flag "colorGroup" + position (for
        // example "colorGroup3") reads true.
        if (activity.vipUnlocked || !activity.missionLockEnabled || position <= 1
                || !AppPreferences.getFlagDefaultTrue(activity.getApplicationContext(), "colorGroup" + position)) {
            layout.setLock(false);
        } else {
            layout.setLock(true);
        }
        container.addView(layout);
        return layout;
    }
}

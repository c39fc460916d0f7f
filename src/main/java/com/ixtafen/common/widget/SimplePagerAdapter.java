/*
 * Pager adapter base whose pages are the View objects themselves: destroying a page removes that
 * view from the container, and a view matches its key only by identity.
 */
package com.ixtafen.common.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimplePagerAdapter extends PagerAdapter {
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
